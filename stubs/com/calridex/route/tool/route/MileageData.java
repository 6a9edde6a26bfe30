// Stand-in for the route library's MileageData: where a point projects onto a route direction.
package com.calridex.route.tool.route;

public class MileageData {
    private final double mileage;

    MileageData(double mileage) {
        this.mileage = mileage;
    }

    /**
     * Metres along the direction's polyline to the point's projection on it.
     */
    public double getMileage() {
        return mileage;
    }
}
