/*
 * Each override casts the one shared target to the type it needs, then forwards the call or works
 * on that object's fields, so a target of another type throws ClassCastException. onSuccess turns
 * successive location fixes into speed. It reads the previous position and time from
 * SharedPreferences, stores the new ones, divides the haversine distance by the elapsed time, and
 * averages the last three samples kept in a ring. The average is converted to the unit chosen by
 * the "unit" preference and drawn either on the MainActivity dashboard or on the
 * FloatingWidgetService views, each only after its own fix counter passes 4.
 */
package speedometer.callback

import android.location.Location
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.activity.result.ActivityResultCallback
import androidx.preference.Preference
import com.pelteria.app.digispeedometer.FloatingWidgetService
import com.pelteria.app.digispeedometer.MainActivity
import com.pelteria.app.digispeedometer.R
import com.google.android.gms.tasks.OnSuccessListener
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import settings.ClickAction
import sync.LockGuard
import ui.StatusTextUpdater
import upload.UploadCoordinator
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Shared callback object: [target] is the receiver the callback works on and
 * [index] selects which location handler [onSuccess] runs (2 = floating widget).
 */
class SpeedCallback(
    val target: Any,
    val index: Int
) : LockGuard.GuardedBlock, Preference.OnPreferenceClickListener,
    ActivityResultCallback<Any?>, ListSource.Provider,
    com.applovin.exoplayer2.c.i_2.a_2, com.applovin.exoplayer2.m.m_2.b_2.a_2,
    WorkQueue.Job, OnSuccessListener<Any?> {

    /**
     * Only an Int equal to the constant below runs the target, which must then be a Function0.
     * Null and every other Int are ignored. A non-null result that is not an Int throws
     * ClassCastException at the cast, before any comparison is made.
     */
    override fun onActivityResult(result: Any?) {
        val code = result as Int?
        if (code != null && code == 1347566) {
            (target as Function0<*>).invoke()
        }
    }

    /**
     * Clears the metrics store held by an UploadCoordinator target and returns null, so a caller
     * reading the result gets nothing back. A target of any other type makes the cast throw.
     */
    override fun execute(): Any? {
        (target as UploadCoordinator).metricsStore.reset()
        return null
    }

    /**
     * Casts the target and the released buffer and passes both to the static a of c_2. Both casts
     * must succeed or ClassCastException is thrown before the call.
     */
    override fun releaseOutputBuffer(outputBuffer: com.applovin.exoplayer2.c.i_2) {
        com.applovin.exoplayer2.i.c_2.a(
            target as com.applovin.exoplayer2.i.c_2,
            outputBuffer as com.applovin.exoplayer2.i.k_2
        )
    }

    /**
     * The target itself is returned, cast as a whole, so additions and removals through the result
     * change the target list. Only the List type is checked at run time. The String element type
     * is not checked, so a wrong element type surfaces only when an element is read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getList(): MutableList<String> {
        return target as MutableList<String>
    }

    /**
     * The coroutine runs on the fragment's lifecycleScope, so it is cancelled when that lifecycle
     * is destroyed, and this method returns before the coroutine finishes. Returning true tells
     * the preference framework that the click was handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val fragment = target as com.zipoapps.premiumhelper.ui.settings.b_2
        fragment.lifecycleScope.launch(block = ClickAction(fragment, null))
        return true
    }

    /**
     * Passes the target, cast to m_2, and the possibly null display to the static a of m_2.
     * Nothing else happens here.
     */
    override fun onDefaultDisplayChanged(display: Display?) {
        com.applovin.exoplayer2.m.m_2.a(
            target as com.applovin.exoplayer2.m.m_2,
            display
        )
    }

    /**
     * Any index except 2, including 0 and negative values, takes the MainActivity path. In both
     * paths a null result does nothing, and no counter moves for it.
     */
    override fun onSuccess(result: Any?) {
        when {
            index != 2 -> {
                // The cast accepts null, which the check below then ignores. A result of any other
                // type throws ClassCastException.
                val location = result as Location?
                with(target as MainActivity) {
                    // All the work below needs a non-null fix. When the provider returns null,
                    // statusIndex and the stored previous position stay as they were.
                    if (location != null) {
                        // When the large speed text wraps onto a second line, the stored fixFont
                        // factor is cut to nine tenths and both speed texts are rescaled by it.
                        // With fixFont at 1.0, the first wrap stores 0.9 and shrinks each text by
                        // 0.9. A second wrap stores 0.81 and multiplies the already reduced size
                        // by 0.81.
                        if (speedTextLarge.lineCount > 1) {
                            prefs!!.edit()
                                .putFloat("fixFont", prefs!!.getFloat("fixFont", 1.0f) * 9f / 10f).apply()
                            // textSize is reported in pixels and the new size is set with
                            // COMPLEX_UNIT_PX, so the factor scales the current pixel size
                            // directly rather than a scaled-pixel value.
                            speedTextMain.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                prefs!!.getFloat("fixFont", 1.0f) * speedTextMain.textSize
                            )
                            speedTextLarge.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                prefs!!.getFloat("fixFont", 1.0f) * speedTextLarge.textSize
                            )
                        }

                        // Fixes with accuracy above 50 only show the poor-signal warning and hide
                        // the unit label and address. They skip distance, speed and the trip
                        // summary, leave the stored position untouched and do not advance
                        // statusIndex, so the next good fix measures from the last good one. The
                        // accuracy icon further down is still updated.
                        if (location.accuracy > 50) {
                            warningText.visibility = View.VISIBLE
                            unitLabel.visibility = View.INVISIBLE
                            addressText.visibility = View.INVISIBLE
                            warningText.text =
                                resources.getString(R.string.poor_gps_signal)
                        } else {
                            warningText.visibility = View.INVISIBLE
                            unitLabel.visibility = View.VISIBLE

                            // GONE rather than INVISIBLE, so the address row gives up its layout
                            // space when the preference is off.
                            if (prefs!!.getBoolean("showAddress", true)) {
                                addressText.visibility = View.VISIBLE
                            } else {
                                addressText.visibility = View.GONE
                            }
                            // Converts degrees to radians, because sin and cos below take radians;
                            // 180 degrees becomes π. The stored previous position is kept in
                            // radians as well, so both ends of each difference use the same unit.
                            val lat = location.latitude * PI / 180.0
                            val lon = location.longitude * PI / 180.0
                            val curr = System.currentTimeMillis()
                            // The previous position and time must be read here, before they are
                            // overwritten further down with this fix. Reading them after those
                            // writes would give a zero distance and a zero dt. A missing key reads
                            // as 0.0 or 0, which is treated as no previous fix.
                            val lastLat = prefs!!.getFloat("lastLatitude", 0.0f).toDouble()
                            val lastLon = prefs!!.getFloat("lastLongitude", 0.0f).toDouble()
                            val lastTimeFetch = prefs!!.getLong("lastTime", 0L)
                            val slmPreference =
                                prefs!!.getBoolean("showSLM", true)
                            // With the sea-level preference on, elevation is refreshed on
                            // statusIndex 5, 35 and 65, and on every 30th good fix after that, not
                            // on each fix.
                            if (slmPreference) {
                                if ((statusIndex - 5) % 30 == 0) {
                                    // The lookup is started with the raw degree coordinates, not
                                    // the radian values above. The text below reads the
                                    // "elevation" key right after execute() returns, so it shows
                                    // whatever value is stored there at that moment, which may
                                    // come from an earlier lookup.
                                    MainActivity.ElevationFetchTask(
                                        location.latitude,
                                        location.longitude,
                                        prefs!!
                                    ).execute()
                                    // A stored elevation of 0 is taken as no data, so a place at
                                    // exactly 0 also shows the not-available text.
                                    if (prefs!!.getLong("elevation", 0L).toDouble() == 0.0) {
                                        elevationText.text = resources.getString(R.string.slm_not_available)
                                    } else if (prefs!!.getInt("unit", 0) != 0 && prefs!!.getInt(
                                            "unit",
                                            0
                                        ) != 2 && prefs!!.getInt("unit", 0) != 4
                                    ) {
                                        // Units 1, 3 and 5 take this branch. The stored value is
                                        // multiplied by 3.28084, metres to feet, and shown with
                                        // the imperial length label, so an elevation of 120 shows
                                        // as about 393.7. Units 0, 2 and 4 fall through to the
                                        // metric branch below.
                                        elevationText.text = String.format(
                                            resources.getString(R.string.slm_format),
                                            (prefs!!.getLong(
                                                "elevation",
                                                0L
                                            ) * 3.28084).toString().toFloat(),
                                            resources.getString(R.string.gps_unit_length_imp)
                                        )
                                    } else {
                                        // The metric branch shows the stored whole number with no
                                        // scaling.
                                        val slmRaw = prefs!!.getLong("elevation", 0L).toString().toFloat()
                                        elevationText.text = String.format(
                                            resources.getString(R.string.slm_format),
                                            slmRaw,
                                            resources.getString(R.string.gps_unit_length_metric)
                                        )
                                    }
                                }
                            }
                            // The address preference is read again here rather than reusing the
                            // visibility choice made above. Both reads use the same key and
                            // default, so they agree.
                            val addressOn = prefs!!.getBoolean("showAddress", true)
                            if (addressOn) {
                                // As with elevation, the lookup is started and the text is filled
                                // from "lastAddress" straight away, so it shows the address stored
                                // so far, and an empty stored address shows the waiting text.
                                // Unlike elevation, this lookup runs on every good fix while the
                                // preference is on.
                                MainActivity.AddressLookupTask(
                                    location.latitude,
                                    location.longitude,
                                    prefs!!,
                                    geocoder
                                ).execute()
                                if (prefs!!.getString("lastAddress", "")
                                        .equals("")
                                ) {
                                    addressText.text =
                                        resources.getString(R.string.waiting_for_address)
                                } else {
                                    addressText.text =
                                        prefs!!.getString("lastAddress", "")
                                }
                            }

                            // The new position is written in radians and the time in epoch
                            // milliseconds, and the next good fix reads these as its previous
                            // values. Each of the three apply() calls commits one key.
                            prefs!!.edit().putFloat("lastLatitude", lat.toFloat()).apply()
                            prefs!!.edit().putFloat("lastLongitude", lon.toFloat()).apply()
                            prefs!!.edit().putLong("lastTime", curr).apply()
                            // latitude and longitude hold the previous point, not this fix. They
                            // are the start of the segment measured below.
                            val latitude: Double
                            val longitude: Double
                            // When both stored values are zero there is no previous fix, so the
                            // previous point is set to the current one and the distance comes out
                            // as 0. A fix stored at exactly 0,0 radians reads the same way.
                            if (lastLat == 0.0 && lastLon == 0.0) {
                                latitude = lat
                                longitude = lon
                            } else {
                                latitude = lastLat
                                longitude = lastLon
                            }
                            // These are differences in radians between this fix and the previous
                            // one. Their signs don't matter, because each is halved and squared
                            // below.
                            val dLat = lat - latitude
                            val dLon = lon - longitude

                            // haversine distance in metres
                            val a = sin(dLat / 2.0).pow(2.0) + cos(latitude) * cos(lat) * sin(
                                dLon / 2.0
                            ).pow(2.0)
                            // 6371000 is the mean Earth radius in metres, which makes dis come out
                            // in metres. For a pure latitude change of 0.0001 rad, a =
                            // sin²(0.00005) = 2.5e-9, c ≈ 0.0001 and dis ≈ 637 m.
                            val rad: Double = 6371000.0
                            // atan2(√a, √(1−a)) gives the central angle between the two fixes in
                            // radians, and stays defined for a anywhere from 0 to 1.
                            val c = 2.0 * atan2(sqrt(a), sqrt(1 - a))
                            val dis: Double = rad * c
                            // tripDistance grows on every good fix, whether or not a trip is
                            // running or the display has started. Only the summary labels below
                            // depend on tripStarted.
                            tripDistance += dis
                            val dt = curr - lastTimeFetch
                            // Metres divided by milliseconds, times 1000, gives metres per second:
                            // 12 m over 1500 ms stores 8.0. If dt is 0, the Float division yields
                            // Infinity or NaN. On the very first fix lastTime reads 0, so dt spans
                            // the whole epoch and the stored sample is close to zero.
                            speedArray[speedCounter] = (dis.toFloat() / dt) * 1000.0
                            // This is the mean of the three ring slots, this sample included.
                            // Until three samples have been written, the unfilled slots contribute
                            // whatever they already held. Samples of 3, 6 and 9 average to 6.
                            var average =
                                (speedArray[0] + speedArray[1] + speedArray[2]).toDouble() / 3.0
                            // speedCounter cycles 0, 1, 2, 0, so each new sample overwrites the
                            // oldest of the three slots.
                            if (speedCounter == 2) {
                                speedCounter = 0
                            } else {
                                speedCounter += 1
                            }
                            // Nothing is drawn until statusIndex exceeds 4, which gives the ring
                            // time to fill before the first reading. The counter itself still
                            // advances on each good fix, further below.
                            if (statusIndex > 4) {
                                var shownSpeed = 0.0
                                // The unit preference picks one branch. Each branch sets the unit
                                // label, computes needleRotation, fills the main text and animates
                                // the needle. Last, it replaces average with the value it
                                // displayed, so the trip summary below works in that unit. A unit
                                // value outside 0 to 5 matches no branch, and everything,
                                // including average, stays as it was.
                                when (prefs!!.getInt("unit", 0)) {
                                    // Unit 5 scales the m/s average by 0.621371 into currSpeedKts,
                                    // and both the needle and the pace are computed from that
                                    // scaled speed.
                                    5 -> {
                                        unitLabel.text =
                                            resources.getString(R.string.gps_unit_pace_min)
                                        val currSpeedKts =
                                            average * 0.621371

                                        // The needle is piecewise linear over four bands. It runs
                                        // from -120° at 0 to 0° at the first bound, 90° at the
                                        // second, 120° at the third and 180° at 100. A speed of
                                        // about 1.389, midway through the first band, gives -60°.
                                        // At 100 or more, or for NaN, no band matches and
                                        // needleRotation keeps the angle from the previous fix.
                                        if (currSpeedKts < 2.7777777777777777) {
                                            needleRotation =
                                                currSpeedKts * 120.0 / 2.7777777777777777 - 120.0
                                        } else if (currSpeedKts < 5.555555555555555) {
                                            needleRotation =
                                                (currSpeedKts - 2.7777777777777777) * 90.0 / 2.7777777777777777
                                        } else if (currSpeedKts < 16.666666666666668) {
                                            needleRotation =
                                                (currSpeedKts - 5.555555555555555) * 30.0 / 11.11111111111111 + 90.0
                                        } else if (currSpeedKts < 100.0) {
                                            needleRotation =
                                                (currSpeedKts - 16.666666666666668) * 60.0 / 83.33333333333333 + 120.0
                                        }
                                        // 1 / v × 50 / 3 equals 1000 / (60 × v). A v of 1.5534
                                        // gives about 10.73, shown below as 10:43. The round trip
                                        // through Float trims the value to Float precision.
                                        // Assigning it to average makes the trip summary receive a
                                        // pace, where a smaller value means faster.
                                        val paceMin = (1.0 / currSpeedKts * 50.0 / 3.0).toFloat().toDouble()
                                        average = paceMin
                                        // Paces outside the range show --:-- instead of minutes
                                        // and seconds. This includes the Infinity that a zero
                                        // speed produces.
                                        if (paceMin < 0.16835016835016836 || paceMin > 99.0) {
                                            speedTextMain.text = "--:--"
                                        } else {
                                            // The text takes the whole minutes, then the
                                            // fractional part times 60, truncated to whole
                                            // seconds. 10.729 becomes 10 and 43.7, so it shows
                                            // 10:43.
                                            speedTextMain.text =
                                                String.format(
                                                    "%d:%02d",
                                                    paceMin.toInt(),
                                                    ((paceMin - paceMin.toInt()) * 60.0).toInt()
                                                )
                                        }
                                        // The rotation pivots on the view's own centre, half its
                                        // width and half its height. It starts from the stored
                                        // angle, or -120° if none has been stored yet.
                                        val rotationAnim: Animation = RotateAnimation(
                                            prefs!!.getFloat("lastAngle", -120f),
                                            needleRotation.toFloat(),
                                            Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f
                                        )
                                        // The animation lasts one second at a constant rate.
                                        // fillAfter keeps the needle at the end angle once the
                                        // animation finishes, instead of letting it return to
                                        // where it was drawn before.
                                        rotationAnim.duration = 1000
                                        rotationAnim.interpolator = LinearInterpolator()
                                        rotationAnim.fillAfter = true
                                        needleImage.startAnimation(rotationAnim)
                                        // The angle is stored so the next animation starts where
                                        // this one ends. Without it, every sweep would begin from
                                        // -120°.
                                        prefs!!.edit().putFloat("lastAngle", needleRotation.toFloat())
                                            .apply()
                                    }
                                    // Unit 4 uses the m/s average directly for both the needle and
                                    // the pace, with the same band bounds as unit 5.
                                    4 -> {
                                        unitLabel.text =
                                            resources.getString(R.string.gps_unit_pace_min100)
                                        if (average < 2.7777777777777777) {
                                            needleRotation =
                                                average * 120.0 / 2.7777777777777777 - 120.0
                                        } else if (average < 5.555555555555555) {
                                            needleRotation =
                                                (average - 2.7777777777777777) * 90.0 / 2.7777777777777777
                                        } else if (average < 16.666666666666668) {
                                            needleRotation =
                                                (average - 5.555555555555555) * 30.0 / 11.11111111111111 + 90.0
                                        } else if (average < 100.0) {
                                            needleRotation =
                                                (average - 16.666666666666668) * 60.0 / 83.33333333333333 + 120.0
                                        }
                                        // This is the same pace formula on the unscaled speed, so
                                        // 2.5 m/s gives 1000 / 150 ≈ 6.667, shown as 6:40. The
                                        // needle has already been set from the speed, so replacing
                                        // average affects only the summary.
                                        val paceKmh = (1.0 / average * 50.0 / 3.0).toFloat().toDouble()
                                        average = paceKmh
                                        if (paceKmh < 0.16835016835016836 || paceKmh > 99.0) {
                                            speedTextMain.text = "--:--"
                                        } else {
                                            speedTextMain.text =
                                                String.format(
                                                    "%d:%02d",
                                                    paceKmh.toInt(),
                                                    ((paceKmh - paceKmh.toInt()) * 60.0).toInt()
                                                )
                                        }
                                        val rotationAnim: Animation = RotateAnimation(
                                            prefs!!.getFloat("lastAngle", -120f),
                                            needleRotation.toFloat(),
                                            Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f
                                        )
                                        rotationAnim.duration = 1000
                                        rotationAnim.interpolator = LinearInterpolator()
                                        rotationAnim.fillAfter = true
                                        needleImage.startAnimation(rotationAnim)
                                        prefs!!.edit().putFloat("lastAngle", needleRotation.toFloat())
                                            .apply()
                                    }
                                    // Unit 3 multiplies the m/s average by 3.28084, metres to
                                    // feet, and rounds the result through Float.
                                    3 -> {
                                        unitLabel.text =
                                            resources.getString(R.string.gps_unit_speed_ft)
                                        val currSpeedInFt =
                                            (average * 3.28084).toFloat().toDouble()

                                        // Above the limit, shownSpeed stays 0.0, so the text reads
                                        // 0 and the needle goes to -120°. Meanwhile, warningText
                                        // shows the over-range message.
                                        if (currSpeedInFt > 99) {
                                            warningText.visibility = View.VISIBLE
                                            unitLabel.visibility = View.INVISIBLE
                                            warningText.text =
                                                resources.getString(R.string.gps_over_signs)
                                        } else {
                                            warningText.visibility = View.INVISIBLE
                                            unitLabel.visibility = View.VISIBLE
                                            shownSpeed = currSpeedInFt
                                        }
                                        // One decimal place, so 12.34 shows as 12.3.
                                        speedTextMain.text =
                                            String.format("%.1f", shownSpeed)

                                        // Units 2 and 3 use these bands: -120° at 0, 0° at 30, 90°
                                        // at 50 and 120° at 100. A shown speed of 40 gives (40 −
                                        // 30) × 90 / 20 = 45°. shownSpeed is at most 99 here, so
                                        // the last band tops out near 119.4°.
                                        if (shownSpeed < 30) {
                                            needleRotation = shownSpeed * 120.0 / 30.0 - 120.0
                                        } else if (shownSpeed < 50) {
                                            needleRotation =
                                                (shownSpeed - 30.0) * 90.0 / 20.0
                                        } else if (shownSpeed < 100) {
                                            needleRotation =
                                                (shownSpeed - 50.0) * 30.0 / 50.0 + 90.0
                                        }
                                        val rotationAnim: Animation = RotateAnimation(
                                            prefs!!.getFloat("lastAngle", -120f),
                                            needleRotation.toFloat(),
                                            Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f
                                        )
                                        rotationAnim.duration = 1000
                                        rotationAnim.interpolator = LinearInterpolator()
                                        rotationAnim.fillAfter = true
                                        needleImage.startAnimation(rotationAnim)
                                        prefs!!.edit().putFloat("lastAngle", needleRotation.toFloat())
                                            .apply()
                                        // The summary receives the displayed value, which is 0.0
                                        // when the speed was over range.
                                        average = shownSpeed
                                    }
                                    // Unit 2 shows the m/s average unscaled, with the same limit
                                    // of 99 and the same needle bands as unit 3.
                                    2 -> {
                                        unitLabel.text =
                                            resources.getString(R.string.gps_unit_speed_ms)
                                        val currSpeedMs = average
                                        if (currSpeedMs > 99) {
                                            warningText.visibility = View.VISIBLE
                                            unitLabel.visibility = View.INVISIBLE
                                            warningText.text =
                                                resources.getString(R.string.gps_over_signs)
                                        } else {
                                            warningText.visibility = View.INVISIBLE
                                            unitLabel.visibility = View.VISIBLE
                                            shownSpeed = currSpeedMs
                                        }
                                        speedTextMain.text =
                                            String.format("%.1f", shownSpeed)

                                        if (shownSpeed < 30) {
                                            needleRotation =
                                                shownSpeed * 120.0 / 30.0 - 120.0
                                        } else if (shownSpeed < 50) {
                                            needleRotation =
                                                (shownSpeed - 30.0) * 90.0 / 20.0
                                        } else if (shownSpeed < 100) {
                                            needleRotation =
                                                (shownSpeed - 50.0) * 30.0 / 50.0 + 90.0
                                        }

                                        val rotationAnim: Animation = RotateAnimation(
                                            prefs!!.getFloat("lastAngle", -120f),
                                            needleRotation.toFloat(),
                                            Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f
                                        )
                                        rotationAnim.duration = 1000
                                        rotationAnim.interpolator = LinearInterpolator()
                                        rotationAnim.fillAfter = true
                                        needleImage.startAnimation(rotationAnim)
                                        prefs!!.edit().putFloat("lastAngle", needleRotation.toFloat())
                                            .apply()
                                        average = shownSpeed
                                    }
                                    // Unit 1 multiplies m/s by 2.23694, giving miles per hour. The
                                    // limit is 999 and the text has no decimals, so 26.8 m/s shows
                                    // as 60.
                                    1 -> {
                                        unitLabel.text =
                                            resources.getString(R.string.gps_unit_speed)
                                        val currSpeedMph =
                                            (average * 2.23694).toFloat().toDouble()
                                        if (currSpeedMph > 999) {
                                            warningText.visibility = View.VISIBLE
                                            unitLabel.visibility = View.INVISIBLE
                                            warningText.text =
                                                resources.getString(R.string.gps_over_signs)
                                        } else {
                                            warningText.visibility = View.INVISIBLE
                                            unitLabel.visibility = View.VISIBLE
                                            shownSpeed = currSpeedMph
                                        }
                                        speedTextMain.text =
                                            String.format("%.0f", shownSpeed)

                                        // Units 0 and 1 use these bands: -120° at 0, 0° at 100,
                                        // 90° at 200, 120° at 300 and about 189.9° at 999. A shown
                                        // speed of 150 gives (150 − 100) × 90 / 100 = 45°. A shown
                                        // speed of 600 gives 120 + 300 × 60 / 600 = 150°.
                                        if (shownSpeed < 100) {
                                            needleRotation =
                                                shownSpeed * 120.0 / 100.0 - 120.0
                                        } else if (shownSpeed < 200) {
                                            needleRotation =
                                                (shownSpeed - 100.0) * 90.0 / 100.0
                                        } else if (shownSpeed < 300) {
                                            needleRotation =
                                                (shownSpeed - 200.0) * 30.0 / 100.0 + 90.0
                                        } else if (shownSpeed < 999) {
                                            needleRotation =
                                                (shownSpeed - 300.0) * 60.0 / 600.0 + 120.0
                                        }
                                        val rotationAnim: Animation = RotateAnimation(
                                            prefs!!.getFloat("lastAngle", -120f),
                                            needleRotation.toFloat(), Animation.RELATIVE_TO_SELF,
                                            0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f
                                        )
                                        rotationAnim.duration = 1000
                                        rotationAnim.interpolator = LinearInterpolator()
                                        rotationAnim.fillAfter = true
                                        needleImage.startAnimation(rotationAnim)
                                        prefs!!.edit().putFloat("lastAngle", needleRotation.toFloat())
                                            .apply()
                                        average = shownSpeed
                                    }
                                    // Unit 0 multiplies m/s by 3.6, giving km/h. 25 m/s shows as
                                    // 90 and puts the needle at 90 × 120 / 100 − 120 = −12°.
                                    0 -> {
                                        unitLabel.text =
                                            resources.getString(R.string.gps_unit_speed_kmh)
                                        val currSpeedKmh =
                                            (average * 3.6).toFloat().toDouble()
                                        if (currSpeedKmh > 999) {
                                            warningText.visibility = View.VISIBLE
                                            unitLabel.visibility = View.INVISIBLE
                                            warningText.text =
                                                resources.getString(R.string.gps_over_signs)
                                        } else {
                                            warningText.visibility = View.INVISIBLE
                                            unitLabel.visibility = View.VISIBLE
                                            shownSpeed = currSpeedKmh
                                        }
                                        speedTextMain.text =
                                            String.format("%.0f", shownSpeed)

                                        if (shownSpeed < 100) {
                                            needleRotation =
                                                shownSpeed * 120.0 / 100.0 - 120.0
                                        } else if (shownSpeed < 200) {
                                            needleRotation =
                                                (shownSpeed - 100.0) * 90.0 / 100.0
                                        } else if (shownSpeed < 300) {
                                            needleRotation =
                                                (shownSpeed - 200.0) * 30.0 / 100.0 + 90.0
                                        } else if (shownSpeed < 999) {
                                            needleRotation =
                                                (shownSpeed - 300.0) * 60.0 / 600.0 + 120.0
                                        }

                                        val rotationAnim: Animation = RotateAnimation(
                                            prefs!!.getFloat("lastAngle", -120f),
                                            needleRotation.toFloat(), Animation.RELATIVE_TO_SELF,
                                            0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f
                                        )
                                        rotationAnim.duration = 1000
                                        rotationAnim.interpolator = LinearInterpolator()
                                        rotationAnim.fillAfter = true
                                        needleImage.startAnimation(rotationAnim)
                                        prefs!!.edit().putFloat("lastAngle", needleRotation.toFloat())
                                            .apply()
                                        // As in the other speed branches, the summary below sees
                                        // the km/h value, or 0.0 when the speed was over range.
                                        average = shownSpeed
                                    }
                                }

                                // The summary labels update only while tripStarted is true. They
                                // read the same unit preference as the display block above.
                                if (tripStarted) {
                                    // This switch must run after the display switch, because
                                    // average now holds that branch's displayed value rather than
                                    // m/s. Each branch updates best and mean and fills label1 and
                                    // label2. It shows the trip distance in miles for units 1, 3
                                    // and 5, or in kilometres for 0, 2 and 4.
                                    when (prefs!!.getInt("unit", 0)) {
                                        5 -> {
                                            // For pace units a smaller value is faster, so
                                            // bestValue keeps the minimum. The speed units further
                                            // down keep the maximum instead.
                                            if (bestValue > average) {
                                                bestValue = average.toFloat()
                                            }
                                            if (average < 0.27093341715363023 || average > 99.0) {

                                            } else {
                                                // This is the cumulative mean over displayed fixes,
                                                // where statusIndex - 4 is the count so far. At
                                                // statusIndex 5 it equals average. At 6 it becomes
                                                // (averageValue + average) / 2. Samples outside the
                                                // pace range are skipped, but they still advance the
                                                // count.
                                                averageValue =
                                                    (averageValue * (statusIndex - 5.0) + average) / (statusIndex - 4.0)
                                            }
                                            // Best and mean paces use the same minutes:seconds
                                            // layout as the main text, so 6.5 becomes 6:30.
                                            label1.text =
                                                String.format(
                                                    "%d:%02d",
                                                    bestValue.toInt(),
                                                    ((bestValue - bestValue.toInt()) * 60.0).toInt()
                                                )
                                            label2.text =
                                                String.format(
                                                    "%d:%02d",
                                                    averageValue.toInt(),
                                                    ((averageValue - averageValue.toInt()) * 60).toInt()
                                                )
                                            // tripDistance is in metres, and 0.000621371 converts
                                            // it to miles, so 16093 m shows as 10.0.
                                            val miDis =
                                                tripDistance * 0.000621371
                                            valueText2.text =
                                                String.format("%.1f", miDis)
                                        }
                                        // Unit 4 differs from unit 5 only in its lower pace bound
                                        // and in showing the distance in kilometres.
                                        4 -> {
                                            if (bestValue > average) {
                                                bestValue = average.toFloat()
                                            }
                                            if (average < 0.16835016835016836 || average > 99.0) {

                                            } else {
                                                averageValue =
                                                    (averageValue * (statusIndex - 5.0) + average) / (statusIndex - 4.0)
                                            }
                                            label1.text =
                                                String.format(
                                                    "%d:%02d",
                                                    bestValue.toInt(),
                                                    ((bestValue - bestValue.toInt()) * 60.0).toInt()
                                                )
                                            label2.text =
                                                String.format(
                                                    "%d:%02d",
                                                    averageValue.toInt(),
                                                    ((averageValue - averageValue.toInt()) * 60).toInt()
                                                )
                                            // Metres to kilometres, so 12345 m shows as 12.3.
                                            val kmDis = tripDistance * 0.001
                                            valueText2.text =
                                                String.format("%.1f", kmDis)
                                        }
                                        // Speed units update the mean on every displayed fix
                                        // without any range check, so an over-range fix enters as
                                        // 0.0. They keep the largest value as best. With a mean of
                                        // 10 after two fixes, a third fix of 16 at statusIndex 7
                                        // gives (10 × 2 + 16) / 3 = 12.
                                        3 -> {
                                            averageValue =
                                                (averageValue * (statusIndex - 5.0) + average) / (statusIndex - 4.0)
                                            if (bestValue < average) {
                                                bestValue = average.toFloat()
                                            }
                                            // One decimal place for units 2 and 3 and none for 0
                                            // and 1, matching the main speed text.
                                            label1.text =
                                                String.format("%.1f", bestValue.toDouble())
                                            label2.text =
                                                String.format("%.1f", averageValue)
                                            val miDis =
                                                tripDistance * 0.000621371
                                            valueText2.text =
                                                String.format("%.1f", miDis)
                                        }
                                        2 -> {
                                            averageValue =
                                                (averageValue * (statusIndex - 5.0) + average) / (statusIndex - 4.0)
                                            if (bestValue < average) {
                                                bestValue = average.toFloat()
                                            }
                                            label1.text =
                                                String.format("%.1f", bestValue.toDouble())
                                            label2.text =
                                                String.format("%.1f", averageValue)
                                            val kmDis = tripDistance * 0.001
                                            valueText2.text =
                                                String.format("%.1f", kmDis)
                                        }
                                        1 -> {
                                            averageValue =
                                                (averageValue * (statusIndex - 5.0) + average) / (statusIndex - 4.0)
                                            if (bestValue < average) {
                                                bestValue = average.toFloat()
                                            }
                                            label1.text =
                                                String.format("%.0f", bestValue.toDouble())
                                            label2.text =
                                                String.format("%.0f", averageValue)
                                            val miDis =
                                                tripDistance * 0.000621371
                                            valueText2.text =
                                                String.format("%.1f", miDis)
                                        }
                                        0 -> {
                                            averageValue =
                                                (averageValue * (statusIndex - 5.0) + average) / (statusIndex - 4.0)
                                            if (bestValue < average) {
                                                bestValue = average.toFloat()
                                            }
                                            label1.text =
                                                String.format("%.0f", bestValue.toDouble())
                                            label2.text =
                                                String.format("%.0f", averageValue)
                                            val kmDis = tripDistance * 0.001
                                            valueText2.text =
                                                String.format("%.1f", kmDis)
                                        }
                                    }
                                    // startTime is compared with System.currentTimeMillis(), so it
                                    // is in epoch milliseconds. Dividing by 1000 gives whole
                                    // elapsed seconds and drops the remainder.
                                    val durationDelta =
                                        (System.currentTimeMillis() - startTime) / 1000L

                                    // The hours layout starts only when the whole minutes exceed
                                    // 60, that is from 3660 seconds. 3659 seconds still shows as
                                    // 60:59 in the minutes layout.
                                    if (durationDelta / 60L > 60) {
                                        // Splits the seconds into hours, minutes and seconds, so
                                        // 3725 gives 1, 2 and 5 and shows as 1:02:05.
                                        val hrs = (durationDelta / 3600L).toInt()
                                        val mins = ((durationDelta - hrs * 3600) / 60L).toInt()
                                        val sec = (durationDelta - hrs * 3600 - mins * 60).toInt()
                                        val durationFormatted =
                                            String.format("%01d:%02d:%02d", hrs, mins, sec)
                                        // label_5_place is filled with the hours word here and
                                        // with the minutes word in the other branch, so the
                                        // caption follows the layout of valueText4.
                                        valueText5.text = String.format(
                                            resources.getString(R.string.label_5_place),
                                            resources.getString(R.string.label_5_hours)
                                        )
                                        valueText4.text = durationFormatted

                                    } else {
                                        // Below the hours threshold, 754 seconds gives 12 minutes
                                        // and 34 seconds, shown as 12:34.
                                        val mins = (durationDelta / 60L).toInt()
                                        val sec = (durationDelta - 60 * mins).toInt()
                                        val durationFormatted = String.format("%02d:%02d", mins, sec)
                                        valueText5.text = String.format(
                                            resources.getString(R.string.label_5_place),
                                            resources.getString(R.string.label_5_minutes)
                                        )
                                        valueText4.text = durationFormatted

                                    }
                                }
                            }
                            // Counts good fixes only, since it sits inside the accuracy branch,
                            // and it runs whether or not the display has started. Both the display
                            // threshold and the elevation schedule read it.
                            statusIndex++;
                        }
                        // The accuracy icon is set for every non-null fix, poor ones included.
                        // Below 20, below 50, and 50 or more each pick their own drawable. A fix
                        // with accuracy exactly 50 gets the third icon but still took the
                        // good-signal path above, which tests for more than 50.
                        if (location.accuracy < 20) {
                            accuracyIcon.setImageDrawable(
                                this.getDrawable(
                                    R.drawable.sette1
                                )
                            )
                        } else if (location.accuracy < 50) {
                            accuracyIcon.setImageDrawable(
                                this.getDrawable(R.drawable.setting2)
                            )
                        } else {
                            accuracyIcon.setImageDrawable(
                                this.getDrawable(R.drawable.setting3)
                            )
                        }
                    }
                }
            }
            else -> {
                // The floating widget path repeats the distance and speed steps of the activity
                // path, using its own Floating keys, so the two paths never overwrite each other's
                // previous position. It has no accuracy check, so every non-null fix, however
                // coarse, is measured.
                val location = result as Location?
                with(target as FloatingWidgetService) {
                    if (location != null) {
                        val newLat = location.latitude * PI / 180.0
                        val newLon = location.longitude * PI / 180.0
                        val curr = System.currentTimeMillis()
                        // The previous values are read before the writes just below. Here the
                        // writes come before the distance is computed, and that works because
                        // lastLat and lastLon already hold the old values.
                        var lastLat = preferences.getFloat("lastLatitudeFloating", 0f).toDouble()
                        var lastLon = preferences.getFloat("lastLongitudeFloating", 0f).toDouble()
                        val lastFetchTime = preferences.getLong("lastTimeFloating", 0)
                        preferences.edit().putFloat("lastLatitudeFloating", newLat.toFloat()).apply()
                        preferences.edit().putFloat("lastLongitudeFloating", newLon.toFloat()).apply()
                        preferences.edit().putLong("lastTimeFloating", curr).apply()
                        // Both values zero means there is no previous fix, so the previous point
                        // becomes the current one and the first distance is 0.
                        if (lastLat == 0.0 && lastLon == 0.0) {
                            lastLat = newLat
                            lastLon = newLon
                        }

                        val dLat = newLat - lastLat
                        val dLon = newLon - lastLon

                        val a = sin(dLat / 2.0).pow(2.0) +
                                cos(lastLat) * cos(newLat) *
                                sin(dLon / 2.0).pow(2.0)
                        val EARTH_RADIUS = 6371000.0 // mean Earth radius in metres
                        val c = 2.0 * atan2(sqrt(a), sqrt(1 - a))
                        val dis = EARTH_RADIUS * c
                        val dt = curr - lastFetchTime

                        // Same metres-per-millisecond scaling and division by dt as the activity
                        // path, so 30 m over 2000 ms stores 15.0.
                        speedArray[speedCounter] = (dis.toFloat() / dt) * 1000.0

                        // avgSpeed is the mean of the three ring slots in m/s, and speedCounter
                        // then advances so the next fix replaces the oldest slot. The value stays
                        // local, since nothing in this path feeds a trip summary.
                        val avgSpeed = (speedArray[0] + speedArray[1] + speedArray[2]).toDouble() / 3
                        if (speedCounter == 2) {
                            speedCounter = 0
                        } else {
                            speedCounter++
                        }
                        // fixCount counts every non-null fix, whatever its accuracy, and the
                        // display starts after the fifth.
                        if (fixCount > 4) {
                            // Each unit branch writes the same text to both the primary and the
                            // secondary speed view. Unit labels are refreshed only when the value
                            // is in range, so an out-of-range fix leaves the unit views showing
                            // what they showed before.
                            when (preferences.getInt("unit", 0)) {
                                5 -> {

                                    // The pace comes from the m/s average and is divided by
                                    // 0.621371 at the end. 2.5 m/s gives 6.667 / 0.621371 ≈ 10.73,
                                    // shown as 10:43, the same as the activity path for unit 5. A
                                    // zero average gives Infinity and shows --:--.
                                    val fSpeed = (1.0 / avgSpeed * 50.0 / 3.0 / 0.621371).toFloat().toDouble()

                                    if (fSpeed < 0.27093341715363023 || fSpeed > 99) {
                                        speedTextPrimary.text = "--:--"
                                        speedTextSecondary.text = "--:--"

                                    } else {

                                        speedTextPrimary.text =
                                            String.format(
                                                "%d:%02d",
                                                fSpeed.toInt(),
                                                ((fSpeed - fSpeed.toInt()) * 60).toInt()
                                            )
                                        StatusTextUpdater.setText(this, R.string.gps_unit_pace_min, unitTextPrimary)
                                        speedTextSecondary.text =
                                            String.format(
                                                "%d:%02d",
                                                fSpeed.toInt(),
                                                ((fSpeed - fSpeed.toInt()) * 60).toInt()
                                            )
                                        StatusTextUpdater.setText(this, R.string.gps_unit_pace_min, unitTextSecondary)
                                    }
                                }
                                4 -> {

                                    // Unit 4 computes the pace without that scaling, so 2.5 m/s
                                    // gives about 6.667, shown as 6:40.
                                    val fSpeed = (1.0 / avgSpeed * 50.0 / 3.0).toFloat().toDouble()

                                    if (fSpeed < 0.16835016835016836 || fSpeed > 99) {
                                        speedTextPrimary.text = "--:--"
                                        speedTextSecondary.text = "--:--"

                                    } else {

                                        speedTextPrimary.text =
                                            String.format(
                                                "%d:%02d",
                                                fSpeed.toInt(),
                                                ((fSpeed - fSpeed.toInt()) * 60).toInt()
                                            )
                                        StatusTextUpdater.setText(this, R.string.gps_unit_pace_min100, unitTextPrimary)
                                        speedTextSecondary.text =
                                            String.format(
                                                "%d:%02d",
                                                fSpeed.toInt(),
                                                ((fSpeed - fSpeed.toInt()) * 60).toInt()
                                            )
                                        StatusTextUpdater.setText(this, R.string.gps_unit_pace_min100, unitTextSecondary)
                                    }
                                }
                                3 -> {

                                    // Unit 3 shows feet per second with one decimal. Above 99,
                                    // both speed views get the over-range text instead of a
                                    // number.
                                    val fSpeed = (avgSpeed * 3.28084).toFloat().toDouble()

                                    if (fSpeed > 99)  {
                                        StatusTextUpdater.setText(this, R.string.gps_over_signs, speedTextPrimary)
                                        StatusTextUpdater.setText(this, R.string.gps_over_signs, speedTextSecondary)
                                    } else {

                                        speedTextPrimary.text =
                                            String.format("%.1f", fSpeed)
                                        StatusTextUpdater.setText(this, R.string.gps_unit_speed_ft, unitTextPrimary)
                                        speedTextSecondary.text =
                                            String.format("%.1f", fSpeed)
                                        StatusTextUpdater.setText(this, R.string.gps_unit_speed_ft, unitTextSecondary)

                                    }
                                }
                                2 -> {

                                    // Unit 2 shows the m/s average itself. There is no warning
                                    // view or needle in this path, so the over-range text takes
                                    // the place of the number.
                                    if (avgSpeed > 99)  {
                                        StatusTextUpdater.setText(this, R.string.gps_over_signs, speedTextPrimary)
                                        StatusTextUpdater.setText(this, R.string.gps_over_signs, speedTextSecondary)
                                    } else {

                                        speedTextPrimary.text =
                                            String.format("%.1f", avgSpeed)
                                        StatusTextUpdater.setText(this, R.string.gps_unit_speed_ms, unitTextPrimary)
                                        speedTextSecondary.text =
                                            String.format("%.1f", avgSpeed)
                                        StatusTextUpdater.setText(this, R.string.gps_unit_speed_ms, unitTextSecondary)

                                    }
                                }
                                1 -> {
                                    // Unit 1 converts to miles per hour and unit 0 below converts
                                    // to km/h. Both allow up to 999 and drop decimals, so 13.4 m/s
                                    // shows as 30 here.
                                    val fSpeed = (avgSpeed * 2.23694).toFloat().toDouble()

                                    if (fSpeed > 999)  {
                                        StatusTextUpdater.setText(this, R.string.gps_over_signs, speedTextPrimary)
                                        StatusTextUpdater.setText(this, R.string.gps_over_signs, speedTextSecondary)
                                    } else {

                                        speedTextPrimary.text =
                                            String.format("%.0f", fSpeed)
                                        StatusTextUpdater.setText(this, R.string.gps_unit_speed, unitTextPrimary)
                                        speedTextSecondary.text =
                                            String.format("%.0f", fSpeed)
                                        StatusTextUpdater.setText(this, R.string.gps_unit_speed, unitTextSecondary)

                                    }
                                }
                                0 -> {

                                    // 3.6 turns m/s into km/h, so 10 m/s shows as 36.
                                    val fSpeed = (avgSpeed * 3.6).toFloat().toDouble()

                                    if (fSpeed > 999)  {
                                        StatusTextUpdater.setText(this, R.string.gps_over_signs, speedTextPrimary)
                                        StatusTextUpdater.setText(this, R.string.gps_over_signs, speedTextSecondary)
                                    } else {

                                        speedTextPrimary.text =
                                            String.format("%.0f", fSpeed)
                                        StatusTextUpdater.setText(this, R.string.gps_unit_speed_kmh, unitTextPrimary)
                                        speedTextSecondary.text =
                                            String.format("%.0f", fSpeed)
                                        StatusTextUpdater.setText(this, R.string.gps_unit_speed_kmh, unitTextSecondary)

                                    }
                                }
                            }

                        }

                        // The check above uses the count from before this increment, so a fix is
                        // shown only when fixCount already exceeded 4 on its arrival.
                        fixCount++

                    }
                }
            }
        }
    }
}
