// Stand-in for an obfuscated recolourable vector drawable library (c.h.a.a.b_2, not served by any registry): draws a <vector> resource whose named paths can get a new fill (a) or stroke (b) colour.
package c.h.a.a;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class b_2 extends android.graphics.drawable.Drawable {

    private static final int[] VECTOR_ATTRS = sorted(android.R.attr.width, android.R.attr.height,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight, android.R.attr.alpha);
    private static final int[] GROUP_ATTRS = sorted(android.R.attr.rotation, android.R.attr.pivotX,
            android.R.attr.pivotY, android.R.attr.scaleX, android.R.attr.scaleY,
            android.R.attr.translateX, android.R.attr.translateY);
    private static final int[] PATH_ATTRS = sorted(android.R.attr.name, android.R.attr.pathData,
            android.R.attr.fillColor, android.R.attr.strokeColor, android.R.attr.strokeWidth,
            android.R.attr.fillAlpha, android.R.attr.strokeAlpha, android.R.attr.strokeLineCap,
            android.R.attr.strokeLineJoin, android.R.attr.strokeMiterLimit, android.R.attr.fillType);

    private final List<PathModel> paths = new ArrayList<>();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float viewportWidth;
    private float viewportHeight;
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;
    private float rootAlpha = 1f;
    private int alpha = 255;

    public b_2(Context context, @DrawableRes int resId) {
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            inflate(context, parser);
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Resources.NotFoundException error =
                    new Resources.NotFoundException("Vector resource #0x" + Integer.toHexString(resId));
            error.initCause(e);
            throw error;
        } finally {
            parser.close();
        }
    }

    /** The path with this android:name, or null (left unannotated: callers use it both ways). */
    public PathModel a(String name) {
        for (PathModel path : paths) {
            if (name != null && name.equals(path.name)) return path;
        }
        return null;
    }

    private void inflate(Context context, XmlResourceParser parser) throws XmlPullParserException, IOException {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        Deque<Matrix> groups = new ArrayDeque<>();
        groups.push(new Matrix());
        boolean vectorSeen = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("vector".equals(tag)) {
                    vectorSeen = true;
                    TypedArray ta = context.obtainStyledAttributes(attrs, VECTOR_ATTRS);
                    intrinsicWidth = (int) ta.getDimension(index(VECTOR_ATTRS, android.R.attr.width), -1);
                    intrinsicHeight = (int) ta.getDimension(index(VECTOR_ATTRS, android.R.attr.height), -1);
                    viewportWidth = ta.getFloat(index(VECTOR_ATTRS, android.R.attr.viewportWidth), 0f);
                    viewportHeight = ta.getFloat(index(VECTOR_ATTRS, android.R.attr.viewportHeight), 0f);
                    rootAlpha = ta.getFloat(index(VECTOR_ATTRS, android.R.attr.alpha), 1f);
                    ta.recycle();
                    if (viewportWidth <= 0 || viewportHeight <= 0) {
                        throw new XmlPullParserException("<vector> needs a positive viewport size");
                    }
                } else if ("group".equals(tag)) {
                    TypedArray ta = context.obtainStyledAttributes(attrs, GROUP_ATTRS);
                    float pivotX = ta.getFloat(index(GROUP_ATTRS, android.R.attr.pivotX), 0f);
                    float pivotY = ta.getFloat(index(GROUP_ATTRS, android.R.attr.pivotY), 0f);
                    Matrix local = new Matrix();
                    local.postTranslate(-pivotX, -pivotY);
                    local.postScale(ta.getFloat(index(GROUP_ATTRS, android.R.attr.scaleX), 1f),
                            ta.getFloat(index(GROUP_ATTRS, android.R.attr.scaleY), 1f));
                    local.postRotate(ta.getFloat(index(GROUP_ATTRS, android.R.attr.rotation), 0f), 0f, 0f);
                    local.postTranslate(ta.getFloat(index(GROUP_ATTRS, android.R.attr.translateX), 0f) + pivotX,
                            ta.getFloat(index(GROUP_ATTRS, android.R.attr.translateY), 0f) + pivotY);
                    ta.recycle();
                    Matrix stacked = new Matrix(groups.peek());
                    stacked.preConcat(local);
                    groups.push(stacked);
                } else if ("path".equals(tag)) {
                    paths.add(readPath(context, attrs, groups.peek()));
                }
            } else if (event == XmlPullParser.END_TAG && "group".equals(parser.getName())) {
                groups.pop();
            }
        }
        if (!vectorSeen) {
            throw new XmlPullParserException("not a <vector> resource");
        }
    }

    private PathModel readPath(Context context, AttributeSet attrs, Matrix groupMatrix) {
        TypedArray ta = context.obtainStyledAttributes(attrs, PATH_ATTRS);
        try {
            String pathData = ta.getString(index(PATH_ATTRS, android.R.attr.pathData));
            Path path = pathData == null ? new Path() : PathParser.createPathFromPathData(pathData);
            path.setFillType(ta.getInt(index(PATH_ATTRS, android.R.attr.fillType), 0) == 1
                    ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
            PathModel model = new PathModel(ta.getString(index(PATH_ATTRS, android.R.attr.name)), path, new Matrix(groupMatrix));
            model.fillColor = ta.getColor(index(PATH_ATTRS, android.R.attr.fillColor), Color.TRANSPARENT);
            model.strokeColor = ta.getColor(index(PATH_ATTRS, android.R.attr.strokeColor), Color.TRANSPARENT);
            model.strokeWidth = ta.getFloat(index(PATH_ATTRS, android.R.attr.strokeWidth), 0f);
            model.fillAlpha = ta.getFloat(index(PATH_ATTRS, android.R.attr.fillAlpha), 1f);
            model.strokeAlpha = ta.getFloat(index(PATH_ATTRS, android.R.attr.strokeAlpha), 1f);
            model.strokeMiter = ta.getFloat(index(PATH_ATTRS, android.R.attr.strokeMiterLimit), 4f);
            int cap = ta.getInt(index(PATH_ATTRS, android.R.attr.strokeLineCap), 0);
            model.strokeCap = cap == 1 ? Paint.Cap.ROUND : cap == 2 ? Paint.Cap.SQUARE : Paint.Cap.BUTT;
            int join = ta.getInt(index(PATH_ATTRS, android.R.attr.strokeLineJoin), 0);
            model.strokeJoin = join == 1 ? Paint.Join.ROUND : join == 2 ? Paint.Join.BEVEL : Paint.Join.MITER;
            return model;
        } finally {
            ta.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) return;
        int saved = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        for (PathModel path : paths) {
            canvas.save();
            canvas.concat(path.matrix);
            if (Color.alpha(path.fillColor) != 0) {
                fillPaint.setColor(path.fillColor);
                fillPaint.setAlpha(scaledAlpha(path.fillColor, path.fillAlpha));
                canvas.drawPath(path.path, fillPaint);
            }
            if (Color.alpha(path.strokeColor) != 0 && path.strokeWidth > 0f) {
                strokePaint.setColor(path.strokeColor);
                strokePaint.setAlpha(scaledAlpha(path.strokeColor, path.strokeAlpha));
                strokePaint.setStrokeWidth(path.strokeWidth);
                strokePaint.setStrokeCap(path.strokeCap);
                strokePaint.setStrokeJoin(path.strokeJoin);
                strokePaint.setStrokeMiter(path.strokeMiter);
                canvas.drawPath(path.path, strokePaint);
            }
            canvas.restore();
        }
        canvas.restoreToCount(saved);
    }

    private int scaledAlpha(int color, float pathAlpha) {
        return Math.round(Color.alpha(color) * pathAlpha * rootAlpha * alpha / 255f);
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static int[] sorted(int... attrs) {
        int[] copy = attrs.clone();
        Arrays.sort(copy);
        return copy;
    }

    private static int index(int[] attrs, int attr) {
        return Arrays.binarySearch(attrs, attr);
    }

    /** One named path of the vector. */
    public final class PathModel {
        final String name;
        final Path path;
        final Matrix matrix;
        int fillColor;
        int strokeColor;
        float strokeWidth;
        float fillAlpha;
        float strokeAlpha;
        float strokeMiter;
        Paint.Cap strokeCap;
        Paint.Join strokeJoin;

        PathModel(String name, Path path, Matrix matrix) {
            this.name = name;
            this.path = path;
            this.matrix = matrix;
        }

        /** Sets the fill colour. */
        public void a(@ColorInt int color) {
            fillColor = color;
            invalidateSelf();
        }

        /** Sets the stroke colour. */
        public void b(@ColorInt int color) {
            strokeColor = color;
            invalidateSelf();
        }
    }
}
