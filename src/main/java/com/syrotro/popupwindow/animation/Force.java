/*
 * Gives acceleration from velocity and position, and reports equilibrium.
 */
package com.syrotro.popupwindow.animation;

interface Force {

    float getAcceleration(float velocity, float pos);

    boolean isAtEquilibrium(float velocity, float pos);

}
