/*
 * Enumerates four location states; the shown code gives them no values or behaviour.
 */
package com.alvarel.blecore.symbol;

public enum LocationState {
    FirstComp,
    SecondComp,
    DontLocation,
    LocationSmall
}
