/*
 * Has no fields, so an instance carries meaning only through its type.
 */
package com.galsatix.smartpark.event;

public class ParkingOverTimeEvent {
}
