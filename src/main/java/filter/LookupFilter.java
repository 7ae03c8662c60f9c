package filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Colours the dark parts of the image with the colour of the input bitmap (a 1x1 bitmap): black
 * becomes that colour and white stays white. Without a bitmap the image is unchanged.
 */
public class LookupFilter extends GPUImageTwoInputFilter {
    private static final String SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  lowp vec4 lookup = texture2D(inputImageTexture2, vec2(0.5, 0.5));\n"
            + "  gl_FragColor = vec4(color.rgb + (vec3(1.0) - color.rgb) * lookup.rgb * lookup.a, color.w);\n"
            + "}";

    public LookupFilter() {
        super(SHADER);
    }
}
