/*
 * Declares an AutomaticGainControl class that has no members.
 */
package com.ixsalix.mp.audiolive.impl.audio3a

class AutomaticGainControl {

}
