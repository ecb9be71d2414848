/*
 * Empty class with no fields and only a package-private no-argument constructor.
 */
package com.alvanor.heart.ui;

class PlaceholderMarker {

    PlaceholderMarker() {
    }
}
