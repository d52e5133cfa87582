/*
 * Holds the values the dashboard gauges display: speed text and gauge fraction, rpm fraction, two
 * gear strings, elapsed-time text, and throttle and brake fractions. updateFromVendor fetches the
 * current holder objects from the vendor service and passes each to its setXModel method. That
 * method recomputes the display values only when the holder is a different object from the one
 * already kept, so polling every tick does little work when nothing changed. Gauge maxima are read
 * once from integer resources in the constructor, and callers read the derived values through the
 * getters.
 */
package com.melbevan.performance.android.experience.services.racestate;

import android.content.Context;

import app.telemetry.GearEnum;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.AccelPedalData;
import com.melbevan.performance.android.experience.storage.BrakePedalDataHolder;
import com.melbevan.performance.android.experience.storage.GearDataHolder;
import com.melbevan.performance.android.experience.storage.RpmDataHolder;
import com.melbevan.performance.android.experience.storage.SpeedDataHolder;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;

public class DashboardState {

    private DistanceUnits units;

    /**
     * Last holder objects seen. The setXModel methods compare against these by reference to decide
     * whether a new reading arrived.
     */
    private SpeedDataHolder speedModel;
    private float brakeLevel;
    /**
     * Kept as float so the division in setRpm gives a fraction rather than an integer quotient.
     */
    private float rpmMax;
    /**
     * In whole km/h, matching the speed that setSpeedFromKmph passes to ratio after dropping the
     * tenth.
     */
    private int speedMaxKmph;
    private String speedText;
    private String gearName;
    private float rpmPercent;
    private String elapsedTime;
    private float speedGauge;
    private float throttle;
    private RpmDataHolder rpmModel;
    private GearDataHolder gearModel;
    private AccelPedalData throttleModel;
    private String gearLabel;
    private BrakePedalDataHolder brakeModel;

    public DashboardState(Context context) {
        this.units = new DistanceUnits(context);
        this.speedModel = new SpeedDataHolder();
        this.speedText = "";
        this.speedGauge = (float) 0.0;
        this.speedMaxKmph = context.getResources().getInteger(R.integer.gauge_speed_max_kmph);

        this.rpmModel = new RpmDataHolder();
        this.gearName = "N";
        this.rpmPercent = (float) 0.0;
        this.elapsedTime = "00:00.000";
        this.rpmMax = context.getResources().getInteger(R.integer.gauge_rpm_max);

        this.gearModel = new GearDataHolder();
        // gearLabel starts as the neutral label so the display has text before any gear holder
        // arrives.
        this.gearLabel = DisplayFormatter.getGearLabel(GearEnum.GEAR_NEUTRAL);

        this.throttleModel = new AccelPedalData();
        this.throttle = (float) 0.0;

        this.brakeModel = new BrakePedalDataHolder();
        this.brakeLevel = (float) 0.0;
    }

    public float getThrottle() {
        return throttle;
    }

    public void setThrottle(int throttle) {
        // Percent to fraction, e.g. 45 becomes 0.45; the float casts stop integer division from
        // truncating it to 0.
        this.throttle = (float) throttle / (float) 100.0;
    }

    public void setElapsedTime(long elapsedTimeSeconds) {
        this.elapsedTime = DisplayFormatter.formatLapTime(elapsedTimeSeconds, false);
    }

    public void setGear(GearEnum gearEnum) {
        gearLabel = DisplayFormatter.getGearLabel(gearEnum);
    }

    public void setRpmModel(RpmDataHolder rpmModel) {
        // Reference comparison: a new holder object always triggers a recompute even if its values
        // are equal, while passing the same object again does nothing.
        if (this.rpmModel != rpmModel) {
            this.rpmModel = rpmModel;
            setRpm(rpmModel.getRpm());
        }
    }

    public void setSpeedModel(SpeedDataHolder speedModel) {
        if (this.speedModel != speedModel) {
            this.speedModel = speedModel;
            // The holder reports speed in tenths of km/h, which setSpeedFromKmph expects.
            setSpeedFromKmph(this.speedModel.getSpeedKmphE1());
        }
    }

    public void setThrottleModel(AccelPedalData throttleModel) {
        if (this.throttleModel != throttleModel) {
            this.throttleModel = throttleModel;
            setThrottle(this.throttleModel.getAccelPedalPercent());
        }
    }

    public void setBrakeModel(BrakePedalDataHolder brakeModel) {
        if (this.brakeModel != brakeModel) {
            this.brakeModel = brakeModel;
            setBrakeLevel(this.brakeModel.getBrakePedalPercent());
        }
    }

    public void setGearModel(GearDataHolder gearModel) {
        if (this.gearModel != gearModel) {
            this.gearModel = gearModel;
            setGear(gearModel.getGear());
        }
    }

    /**
     * Each store is fetched and compared on its own, so one changed holder refreshes only its own
     * display values.
     */
    public void updateFromVendor(VendorExtensionManagerService vendorService) {
        setSpeedModel(vendorService.getSpeedStore());
        setRpmModel(vendorService.getRpmStore());
        setGearModel(vendorService.getGearStore());
        setThrottleModel(vendorService.getAccelPedalStore());
        setBrakeModel(vendorService.getBrakePedalStore());
    }

    public float getBrakeLevel() {
        return brakeLevel;
    }

    public void setBrakeLevel(int brakePedalPercent) {
        // Same percent-to-fraction step as setThrottle, e.g. 100 gives 1.0.
        this.brakeLevel = (float) brakePedalPercent / (float) 100.0;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }


    public void setRpm(int i) {
        this.gearName = DisplayFormatter.formatGearNumber(i);
        // Fraction of the resource maximum, e.g. with a maximum of 8000, 6000 rpm gives 0.75.
        this.rpmPercent = (float) i / this.rpmMax;
    }

    public String getGearLabel() {
        return this.gearLabel;
    }

    public void setSpeedFromKmph(int i) {
        // formatSpeed receives the raw tenths-of-km/h value; only the gauge fraction below uses
        // whole km/h.
        this.speedText = this.units.formatSpeed(i);

        // Integer division drops the tenth, so 1237 becomes 123 km/h before it is compared with
        // speedMaxKmph.
        this.speedGauge = DisplayFormatter.ratio(i / 10, this.speedMaxKmph);
    }

    public SpeedDataHolder getSpeedModel() {
        return speedModel;
    }

    public float getRpmPercent() {
        return rpmPercent;
    }

    public String getGearName() {
        return gearName;
    }

    public float getSpeedGauge() {
        return speedGauge;
    }

    public String getSpeedText() {
        return speedText;
    }
}
