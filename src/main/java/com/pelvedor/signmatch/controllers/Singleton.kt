/*
 * Holds a process-wide UserModel and some helpers: pure geometry over lists of screen points, and
 * a usage log written to Parse. saveTrace reads userModel.selectedObject, so the selection should
 * be set before tracing.
 */
package com.pelvedor.signmatch.controllers

import android.graphics.Point
import android.util.Log
import com.pelvedor.signmatch.models.UserModel
import com.parse.ParseObject
import kotlin.math.pow
import kotlin.math.sqrt

object Singleton {
    var userModel = UserModel()

    /**
     * Returns the Euclidean distance from centerPoint to each point, in input order; a center of
     * (0,0) and a point of (3,4) give 5.0.
     */
    fun getDistance(centerPoint: Point, points: ArrayList<Point>): ArrayList<Double> {
        val distances = ArrayList<Double>()
        for (point in points) {
            val distance = sqrt(
                (centerPoint.x - point.x).toDouble().pow(2) + (centerPoint.y - point.y).toDouble().pow(
                    2
                )
            )
            distances.add(distance)
        }
        return distances
    }

    /**
     * Returns the bounding box under the keys xMax, xMin, yMax and yMin; for example, (2,5) and
     * (7,1) give xMax 7, xMin 2, yMax 5 and yMin 1.
     */
    fun getPointValues(points: ArrayList<Point>): HashMap<String, Int> {
        val pointValues = HashMap<String, Int>()
        // Seeding from points[0] means an empty list throws IndexOutOfBoundsException.
        var xMax = points[0].x
        var xMin = points[0].x
        var yMax = points[0].y
        var yMin = points[0].y

        for (i in 0 until points.size) {
            if (points[i].x > xMax) {
                xMax = points[i].x
            }
            if (points[i].x < xMin) {
                xMin = points[i].x
            }
            if (points[i].y > yMax) {
                yMax = points[i].y
            }
            if (points[i].y < yMin) {
                yMin = points[i].y
            }
        }
        pointValues["xMax"] = xMax
        pointValues["xMin"] = xMin
        pointValues["yMax"] = yMax
        pointValues["yMin"] = yMin

        return pointValues
    }

    fun saveTrace(function: String, description: String) {
        val usageObject = ParseObject("TrackUsage")
        usageObject.put("signID", userModel.selectedObject)
        usageObject.put("usage", function)
        usageObject.put("description", description)
        usageObject.put("platform", "android")
        // The save runs in the background and failures are only logged, so callers get no result.
        usageObject.saveInBackground {
            if (it != null) {
                Log.e("Save Ex", it.toString())
            }
        }
    }
}
