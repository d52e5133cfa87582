/*
 * Names ProjectionActivity as the car-screen activity that the Android Auto SDK's
 * CarActivityService hosts, returned from getCarActivity.
 */
package com.melbevan.performance.android.experience.services;

import com.melbevan.performance.android.experience.projection.connection.ProjectionActivity;
import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarActivityService;

public class ProjectionService extends CarActivityService {

    @Override
    public Class<? extends CarActivity> getCarActivity() {

        return ProjectionActivity.class;
    }
}
