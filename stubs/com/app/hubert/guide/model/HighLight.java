// Stand-in for the NewbieGuide library (com.app.hubert.guide, JitPack only): the shape cut out
// of the overlay around a highlighted view.
package com.app.hubert.guide.model;

public interface HighLight {
    enum Shape {
        RECTANGLE, ROUND_RECTANGLE
    }
}
