/*
 * Declares an empty public class with no fields or methods.
 */
package com.gm88.thirdskeleton;

public class VivoRewardVideo {
}
