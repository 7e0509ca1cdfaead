/*
 * Mutable holder for profile strings, two sign bitmaps with their distance lists, a centre point,
 * and percentage and ratio values, all starting empty, null or zero.
 */
package com.pelvedor.signmatch.models

import android.graphics.Bitmap

import com.parse.ParseObject

class UserModel {
    var selectedObject: ParseObject = ParseObject("")
    var deviceId: String = ""
    var fullName: String = ""
    var businessName: String = ""
    var email: String = ""
    var phoneNumber: String = ""



    var signImage: Bitmap? = null
    var resignImage: Bitmap? = null
    var signCenterX: Int = 0
    var signCenterY: Int = 0
    var signDistanceArray: ArrayList<Double> = ArrayList()
    var resignDistanceArray: ArrayList<Double> = ArrayList()
    var signPercentage: Double = 0.0
    var signPointRatio: Double = 0.0
}
