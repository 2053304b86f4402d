/*
 * Declaration order sets the ordinals: CURB_PARKING is 0 and INDDOR_PARKING is 1.
 */
package com.galsatix.smartpark.enums;

public enum ParkingOrderType {
    CURB_PARKING, //路边停车
    INDDOR_PARKING // 室内停车
}
