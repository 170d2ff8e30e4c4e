/*
 * Turns accelerometer and magnetometer readings into a compass heading, smoothing each with a
 * low-pass filter. When the heading moves by more than minChange, it rotates a needle view and,
 * depending on the static headingFlag, turns the map bearing or reports the heading to the map.
 * start registers both sensors at UI rate and stop unregisters them. setMapView resets the flag,
 * so setHeadingFlag must be called after it. azimuth and headingFlag are static, so all instances
 * share them. Low magnetic accuracy triggers at most one calibration message per minute.
 */
package com.calvaza.android.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.zentatec.ngx.map.SKMapSurfaceView;

/*
 * Compass utility initialized by context: gets heading values from the device and
 * rotates the given needle view around its center, and optionally the map.
 */
public class Compass implements SensorEventListener
{
  public static final int FLAG_NONE = 0;
  public static final int FLAG_HEADING = 1;
  public static final int FLAG_ROTATING = 2;
  /**
   * Heading in degrees from 0 to below 360, written by the latest sensor update and read through
   * getAzimuth.
   */
  private static float azimuth;
  public static int headingFlag;
  public SKMapSurfaceView mapView;

  private float prevAzimuth = 0f;
  private final float minChange = 1.5f;

  /**
   * Weight kept from the previous filtered value; each new reading contributes 1 - alpha, that is
   * 0.03.
   */
  public final float alpha = 0.97f;
  public View needle = null;
  /**
   * -1 means no accuracy has been recorded for the magnetic sensor yet.
   */
  public int mAccuracy = -1;
  private long lastMsgTime = 0;
  /**
   * Static, so the calibration dialog appears only for the first message across all instances and
   * every later message is a toast.
   */
  private static int mAccuracyMsgNum = 0;

  private final float[] mGravity = new float[3];
  private final float[] mGeomagnetic = new float[3];
  private final float[] orientation = new float[3];

  private final float[] R = new float[9];
  private final float[] I = new float[9];

  private final SensorManager sensorManager;
  private final Sensor gSensor, mSensor;

  public Compass(Context context)
  {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    gSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
  }

  public static float getAzimuth()
  {
    return azimuth;
  }

  public static void setHeadingFlag(int headingFlag)
  {
    Compass.headingFlag = headingFlag;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
    Utils.printMsg("onAccuracyChanged()@sensor.getType()=" + sensor.getType() + "@accuracy=" + accuracy);

    if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
    {
      mAccuracy = accuracy;
      if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW || accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
      {
        // Limits calibration messages to one per 60000 ms of elapsed time.
        if (SystemClock.elapsedRealtime() - lastMsgTime < 60000)
        {
          return;
        }
        lastMsgTime = SystemClock.elapsedRealtime();

        if (++mAccuracyMsgNum == 1)
        {
          Utils.showAlertDialog(Utils.getAppContext(), "We suggest you to calibrate Compass in order to improve its accuracy. For that, wave your device around several times in a figure \"eight\" horizontal (\u221e) pattern.");
        }
        else
        {
          Utils.showToast(Utils.getAppContext(), "Compass calibration needed.");
        }
      }
    }
  }

  @Override
  public void onSensorChanged(SensorEvent event)
  {
    synchronized (this)
    {
      if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
      {
        final float alpha2 = 1 - alpha;
        // Low-pass step: starting from 0, a steady reading of 9.8 becomes 0.294 after one event.
        mGravity[0] = mGravity[0] * alpha + alpha2 * event.values[0];
        mGravity[1] = mGravity[1] * alpha + alpha2 * event.values[1];
        mGravity[2] = mGravity[2] * alpha + alpha2 * event.values[2];
        // Accelerometer events only update the gravity vector; the heading is recomputed on
        // magnetic events.
        return;
      }
      else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
      {
        final float alpha2 = 1 - alpha;
        mGeomagnetic[0] = mGeomagnetic[0] * alpha + alpha2 * event.values[0];
        mGeomagnetic[1] = mGeomagnetic[1] * alpha + alpha2 * event.values[1];
        mGeomagnetic[2] = mGeomagnetic[2] * alpha + alpha2 * event.values[2];

        // With no accuracy report yet and a reading below high accuracy, the reading is treated as
        // a report; that call sets mAccuracy, so it happens only once.
        if (mAccuracy == -1 && event.accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
        {
          Utils.printMsg("onSensorChanged()@event.accuracy=" + event.accuracy);
          onAccuracyChanged(event.sensor, event.accuracy);
        }
      }

      // Rotates the needle and the map in accordance with the compass
      if (SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic))
      {
        // getOrientation's first value is the azimuth in radians between -π and π.
        SensorManager.getOrientation(R, orientation);
        // Adding 360 before the modulo maps negative angles into range: -90° becomes 270°.
        azimuth = (((float) Math.toDegrees(orientation[0]) + 360) % 360);

        // angle between the magnetic north direction
        // 0=N, 90=E, 180=S, 270=W

        // react only when the angle changed by more than minChange
        float diff = prevAzimuth - azimuth;
        // Passes only when the heading moved more than 1.5° either way: from 10 to 12 passes, 10
        // to 11 does not, and 359 to 1 gives diff 358 and passes.
        if ((diff > minChange && prevAzimuth + minChange > azimuth) || (diff < minChange && prevAzimuth + minChange < azimuth))
        {
          azimuth = (float) Utils.round(azimuth, 0);

          if (needle != null)
          {
            // Angles are negated so the needle turns opposite to the device and keeps pointing
            // north; it pivots on its center, and zero duration with fillAfter leaves it at the
            // final angle.
            RotateAnimation ra = new RotateAnimation(-prevAzimuth, -azimuth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(0);
            ra.setRepeatCount(0);
            ra.setFillAfter(true);
            needle.startAnimation(ra);
          }

          // Skipped when the floored map bearing already equals the heading.
          if (headingFlag != FLAG_NONE && mapView != null && Math.floor(mapView.getMapBearing()) != azimuth)
          {
            if (headingFlag == FLAG_ROTATING)
            {
              mapView.animateToBearing(azimuth, true, 100);
            }
            else if (headingFlag == FLAG_HEADING)
            {
              mapView.reportNewHeading(azimuth);
            }
          }

          // Updated only when a change is applied, so small drifts add up until one exceeds 1.5°.
          prevAzimuth = azimuth;
        }
      }
    }
  }

  public void setMapView(SKMapSurfaceView mapView)
  {
    // The map is not moved until setHeadingFlag is called again.
    headingFlag = FLAG_NONE;
    this.mapView = mapView;
  }

  public void start()
  {
    // Without both sensors nothing is registered, and the needle is hidden and dropped.
    if (gSensor == null || mSensor == null)
    {
      // compass not supported: hide the needle
      if (needle != null)
      {
        needle.setVisibility(View.GONE);
        needle = null;
      }
    }
    else
    {
      sensorManager.registerListener(this, gSensor, SensorManager.SENSOR_DELAY_UI);
      sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
    }
  }

  public void stop()
  {
    // Unregisters only when both sensors exist, matching start.
    if (gSensor != null && mSensor != null)
    {
      sensorManager.unregisterListener(this, gSensor);
      sensorManager.unregisterListener(this, mSensor);
    }
  }
}
