/*
 * Mutable pair of float coordinates; the no-argument constructor leaves both at 0.0f.
 */
package ad.waterfall;

public class FloatPoint {
    public float                  pointX                   = 0.0f;
    public float                  pointY                   = 0.0f;

    public FloatPoint( )
    {
    }

    public FloatPoint( float fX, float fy )
    {
        pointX = fX;
        pointY = fy;
    }
}
