package xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text drawn with a StaticLayout, one line per paragraph. The paint carries the colour, font,
 * shadow and shader; per-letter colours come as a Spannable of the same text (setmulticolor),
 * drawn instead of the plain text until the text or the spans change. Every getter returns what
 * its setter stored, so an editor can read the style and put it on a new text. When the words or
 * the font change the size of the box, the box keeps its centre where it was.
 */
public class TextSticker extends Sticker {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private CharSequence text;
    private Spannable multicolor;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private Typeface typeface;
    private int textColor = Color.BLACK;
    private Shader textShader;
    private Shader lineShader;
    private float shadowRadius, shadowDx, shadowDy;
    private int shadowColor;
    private StaticLayout layout;

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(40 * density);
        paint.setColor(textColor);
        padding = (int) (10 * density);
        resizeText();
    }

    /** New words drop the per-letter colours of the old ones. */
    public TextSticker setText(CharSequence text) {
        this.text = text;
        multicolor = null;
        return resizeText();
    }

    public CharSequence getText() {
        return text;
    }

    public TextSticker setTextColor(int color) {
        textColor = color;
        paint.setColor(color);
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    /** A texture filling the letters; null takes it off (the linear shader, if any, shows again). */
    public TextSticker setTextShader(Shader shader) {
        textShader = shader;
        paint.setShader(textShader != null ? textShader : lineShader);
        return this;
    }

    public Shader getTextShader() {
        return textShader;
    }

    /** A gradient kept apart from the texture; the texture wins while both are set. */
    public TextSticker setLinearShader(Shader shader) {
        lineShader = shader;
        paint.setShader(textShader != null ? textShader : lineShader);
        return this;
    }

    public Shader getLineShader() {
        return lineShader;
    }

    /** A radius of 0 takes the shadow off, as Paint.setShadowLayer does. */
    public TextSticker setShadowLayer(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        paint.setShadowLayer(radius, dx, dy, color);
        return this;
    }

    public float getShadowradius() {
        return shadowRadius;
    }

    public float getShadowdx() {
        return shadowDx;
    }

    public float getShadowdy() {
        return shadowDy;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return resizeText();
    }

    /** Null means the default font. */
    public TextSticker setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(typeface);
        return resizeText();
    }

    public Typeface getTextTypeface() {
        return typeface;
    }

    /** The text with colour spans; null goes back to the plain text in the text colour. */
    public TextSticker setmulticolor(Spannable spannable) {
        multicolor = spannable;
        return resizeText();
    }

    /** Fits the box to the text as it is now: the widest line by the number of lines. */
    public TextSticker resizeText() {
        CharSequence shown = multicolor != null ? multicolor : (text != null ? text : "");
        int width = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(shown, paint)));
        StaticLayout old = layout;
        layout = new StaticLayout(shown, paint, width, alignment, 1f, 0f, false);
        if (old != null) {
            getMatrix().preTranslate((old.getWidth() - layout.getWidth()) / 2f, (old.getHeight() - layout.getHeight()) / 2f);
        }
        return this;
    }

    @Override
    public int getWidth() {
        return layout.getWidth() + 2 * padding;
    }

    @Override
    public int getHeight() {
        return layout.getHeight() + 2 * padding;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }
}
