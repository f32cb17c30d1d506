/*
 * Pairs a Button with integer x and y coordinates, kept in public mutable fields.
 */
package torberia.storierak.games;

import android.widget.Button;

public class PositionedButton {
    public int x, y;
    public Button button;
    public PositionedButton(Button button, int x, int y){
        this.x = x;
        this.y = y;
        this.button = button;
    }
}
