/*
 * Empty class that holds no state and has only a no-argument constructor.
 */
package com.alvanor.heart.ui;

class PlaceholderHolder {

    PlaceholderHolder() {
    }
}
