/*
 * Holds an RGBA color whose four components each lie in 0 to 255, and converts it to and from a
 * packed int in ARGB order, with alpha in the top byte, then red, green and blue. The
 * four-argument constructor rejects any out-of-range component with an exception, while the
 * setters quietly ignore such values, so every component stays in range. Equality, hashing and
 * toString all use the same four components.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Color implements Serializable {
    // ~ Static fields/initializers =======================================================
    private static final long serialVersionUID = -3477781354229509953L;
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    // ~ Instance fields ==================================================================
    private int red;
    private int green;
    private int blue;
    private int alpha;

    // ~ Constructors =====================================================================
    public Color(int red, int green, int blue, int alpha) {
        if ((red < 0) || (red > 255)) {
            throw new IllegalArgumentException(RESOURCE.getMessage("Color.constructor.red.overbound"));
        }

        if ((green < 0) || (green > 255)) {
            throw new IllegalArgumentException(RESOURCE.getMessage("Color.constructor.green.overbound"));
        }

        if ((blue < 0) || (blue > 255)) {
            throw new IllegalArgumentException(RESOURCE.getMessage("Color.constructor.blue.overbound"));
        }

        if ((alpha < 0) || (alpha > 255)) {
            throw new IllegalArgumentException(RESOURCE.getMessage("Color.constructor.blue.overbound"));
        }

        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Leaves all four components at 0, so alpha is 0 here, unlike the three-argument form, which
     * uses 255.
     */
    public Color() {
        super();
    }

    /**
     * 
     * @param red
     * @param green
     * @param blue
     */
    public Color(int red, int green, int blue) {
        // An omitted alpha defaults to 255, the top of the range.
        this(red, green, blue, 255);
    }

    public Color(Color color) {
        super();
        if (color == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Color.class.getName()));
        }
        this.red = color.red;
        this.green = color.green;
        this.blue = color.blue;
        this.alpha = color.alpha;
    }
    // ~ Methods ==========================================================================

    /**
     * @return the red
     */
    public int getRed() {
        return red;
    }

    /**
     * @return the green
     */
    public int getGreen() {
        return green;
    }

    /**
     * @return the blue
     */
    public int getBlue() {
        return blue;
    }

    /**
     * @return the alpha
     */
    public int getAlpha() {
        return alpha;
    }

    /**
     * @param red the red to set
     */
    public void setRed(int red) {
        // Out-of-range values are dropped without any error and the previous red stays; the other
        // three setters follow the same rule.
        if ((red >= 0) && (red <= 255)) {
            this.red = red;
        }
    }

    /**
     * @param green the green to set
     */
    public void setGreen(int green) {
        if ((green >= 0) && (green <= 255)) {
            this.green = green;
        }
    }

    /**
     * @param blue the blue to set
     */
    public void setBlue(int blue) {
        if ((blue >= 0) && (blue <= 255)) {
            this.blue = blue;
        }
    }

    /**
     * @param alpha the alpha to set
     */
    public void setAlpha(int alpha) {
        if ((alpha >= 0) && (alpha <= 255)) {
            this.alpha = alpha;
        }
    }

    public static Color from(int argb) {
        return from(argb, false);
    }

    public static Color from(int argb, boolean hasAlpha) {
        if (!hasAlpha) {
            // Without alpha, the top byte is forced to 0xFF; for example from(0x123456) yields red
            // 18, green 52, blue 86 and alpha 255.
            argb = argb | 0xff000000;
        }
        // The arithmetic shift copies the sign bit, but masking with 0xFF keeps each component to
        // its own byte, so negative packed values still decode to 0..255.
        return new Color((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, (argb >> 0) & 0xFF, (argb >> 24) & 0xFF);
    }

    /**
     * Inverse of from(argb, true): Color(18, 52, 86, 255) packs to 0xFF123456, which is negative
     * as a Java int because alpha fills the sign bit.
     */
    public static int toInt(Color color) {
        return ((color.alpha & 0xFF) << 24) | ((color.red & 0xFF) << 16) | ((color.green & 0xFF) << 8)
                | ((color.blue & 0xFF) << 0);
    }

    @Override
    public boolean equals(Object o) {
        boolean retValue = false;

        if (o != null) {
            if (o == this) {
                retValue = true;
            } else if (o instanceof Color) {
                Color c = (Color) o;
                // All four components, alpha included, must match, so two colors that differ only
                // in alpha are unequal.
                retValue = new EqualsBuilder().append(this.red, c.getRed()).append(this.green, c.getGreen()).append(
                        this.blue, c.getBlue()).append(this.alpha, c.getAlpha()).isEquals();
            }
        }

        return retValue;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("");
        // Produces for example "18,52,86,255", with alpha last, unlike the ARGB order used by
        // toInt.
        buffer.append(red).append(",").append(green).append(",").append(blue).append(",").append(alpha);
        return buffer.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal colors hash alike.
        return new HashCodeBuilder(281, 283).append(red).append(green).append(blue).append(alpha).toHashCode();
    }
}
