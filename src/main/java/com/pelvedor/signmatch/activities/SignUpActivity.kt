/*
 * Collects a signature and a repeat of it from two Board views, crops each to the bounding box of
 * its points, and compares the two by their mean distance from the crop center. The proceed
 * handler runs two nested stages, sign then re-sign, and each stage shows its own error toast.
 * Only when both stages succeed does it store the crops, distance lists and ratio in
 * Singleton.userModel and open SignaturePreviewActivity, which reads those fields.
 */
package com.pelvedor.signmatch.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton

import com.pelvedor.signmatch.R
import com.pelvedor.signmatch.application.BaseActivity
import com.pelvedor.signmatch.controllers.Singleton
import com.pelvedor.signmatch.views.Board

class SignUpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        init()
    }

    private fun init() {
        findViewById<AppCompatImageButton>(R.id.back_ib).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatButton>(R.id.proceed_btn).setOnClickListener {

            // The outer catch only sees failures from the sign stage, because the inner try
            // catches every Exception from the re-sign stage and shows its own message.
            try {
                val list = findViewById<Board>(R.id.sign_board).getPoints()
                // Because this is inside the try, a null from getSign ends in the sign toast
                // instead of an uncaught exception.
                val bitmap = findViewById<Board>(R.id.sign_board).getSign()!!

                val signValuesHashMap = Singleton.getPointValues(list)
                val xMax = signValuesHashMap["xMax"]!!
                val xMin = signValuesHashMap["xMin"]!!
                val yMax = signValuesHashMap["yMax"]!!
                val yMin = signValuesHashMap["yMin"]!!

                // The width leaves out column xMax itself: xMin 20 and xMax 220 give a 200-pixel
                // crop starting at column 20.
                val width = xMax - xMin
                val height = yMax - yMin

                // createBitmap throws when the width or height is zero or the box reaches past the
                // bitmap, and that lands in the catch below. With xMin 20, yMin 30 and a 200 by 80
                // crop, the center below is (120, 70), in board coordinates like the points it is
                // measured against.
                val signImage = Bitmap.createBitmap(bitmap, xMin, yMin, width, height)

                //Center Point of Sign Image
                val center = Point(xMin + signImage.width / 2, yMin + signImage.height / 2)

                try {
                    val resignList = findViewById<Board>(R.id.resign_board).getPoints()
                    val resignBitmap = findViewById<Board>(R.id.resign_board).getSign()!!

                    val resignValuesHashMap = Singleton.getPointValues(resignList)
                    val resignMaxX = resignValuesHashMap["xMax"]!!
                    val resignMinX = resignValuesHashMap["xMin"]!!
                    val resignMaxY = resignValuesHashMap["yMax"]!!
                    val resignMinY = resignValuesHashMap["yMin"]!!

                    val resignWidth = resignMaxX - resignMinX
                    val resignHeight = resignMaxY - resignMinY

                    val resignImage = Bitmap.createBitmap(
                        resignBitmap,
                        resignMinX,
                        resignMinY,
                        resignWidth,
                        resignHeight
                    )

                    //Center Point of Re-Sign Image
                    val resignCenter = Point(resignMinX + resignImage.width / 2, resignMinY + resignImage.height / 2)

                    //Find Distances from Center Point to List
                    val distances = Singleton.getDistance(center, list)
                    // Each board's distances are taken from the center of its own crop, on that board.
                    val resignDistances = Singleton.getDistance(resignCenter, resignList)

                    // Kotlin's average gives NaN for an empty list, and a Double division by a
                    // zero resignAvg gives Infinity or NaN without throwing, so such values reach
                    // the preview as they are.
                    val avg = distances.average()
                    val resignAvg = resignDistances.average()

                    //Get Percentage value of Re-Sign
                    val percentage = (avg / resignAvg) * 100

                    // All fields are written before startActivity, because the preview reads them
                    // once in its onCreate.
                    Singleton.userModel.signImage = signImage
                    Singleton.userModel.resignImage = resignImage

                    Singleton.userModel.signDistanceArray = distances
                    Singleton.userModel.resignDistanceArray = resignDistances

                    Singleton.userModel.signPercentage = percentage

                    Singleton.userModel.signCenterX = center.x
                    Singleton.userModel.signCenterY = center.y

                    Singleton.userModel.signPointRatio = avg

                    startActivity(Intent(this, SignaturePreviewActivity::class.java))
                } catch (e: Exception) {
                    Toast.makeText(this, "Re-Sign is out of boundary", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // The sign stage shows this message for any exception: a null bitmap, a missing
                // bound, or a crop that createBitmap rejects.
                Toast.makeText(this, "Sign is out of boundary", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<TextView>(R.id.clear_sign_tv).setOnClickListener {
            findViewById<Board>(R.id.sign_board).clearCanvas()
        }

        findViewById<TextView>(R.id.clear_resign_tv).setOnClickListener {
            findViewById<Board>(R.id.resign_board).clearCanvas()
        }
    }
}
