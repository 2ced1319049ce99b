/*
 * Holds a simple integer rectangle used by feature controllers. Area stores position and size as
 * x, y, w and h, and can be filled from a Rect or RectF. A null source resets every field to zero.
 */
package com.teltario.rcamera.model;

import android.graphics.Rect;
import android.graphics.RectF;

public interface FeatureBaseController {
    // A rectangular area given by position and size.
    public class Area{
        /**
         * All four fields start at zero, so the no-argument constructor gives an empty area at the
         * origin.
         */
        public int x = 0;
        public int y = 0;
        public int w = 0;
        public int h = 0;

        public Area() {

        }

        public Area(int xx, int yy, int ww, int hh){
            x = xx;
            y = yy;
            w = ww;
            h = hh;
        }

        public Area(RectF rectf){
            setAreaF(rectf);
        }

        /**
         * An area at 10,20 with size 30x40 prints as "[10,20,30,40]".
         */
        public String toShortString(){
            String areaString = "[";
            areaString += x;
            areaString += ",";
            areaString += y;
            areaString += ",";
            areaString += w;
            areaString += ",";
            areaString += h;
            areaString += "]";
            return areaString;
        }

        /**
         * Width and height come from the Rect, so they are negative for a Rect whose right or
         * bottom is less than its left or top.
         */
        public void setArea(Rect rect){
            if (rect != null){
                x = rect.left;
                y = rect.top;
                w = rect.width();
                h = rect.height();
            }else{
                x = 0;
                y = 0;
                w = 0;
                h = 0;
            }
        }

        public void setAreaF(RectF rect){
            if (rect != null){
                // Each value is truncated separately toward zero, so x+w can differ from the
                // rounded right edge. With left 0.6 and right 10.4, x is 0 and w is 9, because 9.8
                // truncates to 9.
                x = (int)rect.left;
                y = (int)rect.top;
                w = (int)rect.width();
                h = (int)rect.height();
            }else{
                x = 0;
                y = 0;
                w = 0;
                h = 0;
            }
        }
    }
}
