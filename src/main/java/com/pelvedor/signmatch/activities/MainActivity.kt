package com.pelvedor.signmatch.activities

import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.pelvedor.signmatch.R
import com.pelvedor.signmatch.controllers.Singleton
import com.pelvedor.signmatch.views.Board

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        init()

    }

    /**
     * The sign's bounding box is cropped from the board bitmap, then point distances are measured
     * from the crop's center.
     */
    private fun init() {
        findViewById<TextView>(R.id.clear_tv).setOnClickListener {
            findViewById<Board>(R.id.sign_board).clearCanvas()
        }

        findViewById<Button>(R.id.getBtn).setOnClickListener {
            val list = findViewById<Board>(R.id.sign_board).getPoints()
            // This runs outside the try, so a board that is not laid out yet ends the click with an
            // exception instead of a toast.
            val bitmap = findViewById<Board>(R.id.sign_board).getSign()!!

            // getPointValues throws on an empty board, and createBitmap throws
            // IllegalArgumentException for a zero-size box (a single dot) or one reaching past the
            // bitmap. All show as out of boundary.
            try {
                val valuesHashMap = Singleton.getPointValues(list)
                val xMax = valuesHashMap["xMax"]!!
                val xMin = valuesHashMap["xMin"]!!
                val yMax = valuesHashMap["yMax"]!!
                val yMin = valuesHashMap["yMin"]!!

                // Box size in pixels, e.g. xMin 40 and xMax 240 give a width of 200.
                val width = xMax - xMin
                val height = yMax - yMin
                val croppedImage = Bitmap.createBitmap(bitmap, xMin, yMin, width, height)

                //Center Point of Image
                val center = Point(xMin + croppedImage.width / 2, yMin + croppedImage.height / 2)

                val distances = Singleton.getDistance(center, list)

                val avg = distances.average()
                Log.e("Points", "Points")

            } catch (e: Exception) {
                Toast.makeText(this, "Sign is out of boundary", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
