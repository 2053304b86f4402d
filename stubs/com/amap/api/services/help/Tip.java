/*
 * Stand-in for AMap search SDK's Tip (an input suggestion). The app only names it in its
 * Inputtips.InputtipsListener method and never asks for suggestions, so it has no members.
 */
package com.amap.api.services.help;

public class Tip {
}
