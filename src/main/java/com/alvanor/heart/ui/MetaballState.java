/*
 * Holds an array of values and a scale for one MetaballView.
 */
package com.alvanor.heart.ui;

class MetaballState {

    float values[];
    float scale;
    final MetaballView view;

    MetaballState(MetaballView metaballview) {
        view = metaballview;
    }
}
