package com.weltania.android.bean;

/**
 * The platform's state at a call; a channel only hands it through.
 */
public class WeltaNiaState {
}
