package filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Erases where the input bitmap is drawn: pixels under the mask's strokes become white, the
 * others are kept.
 */
public class MaskFilter extends GPUImageTwoInputFilter {
    private static final String SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  lowp vec4 mask = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "  gl_FragColor = mix(color, vec4(1.0), mask.a);\n"
            + "}";

    public MaskFilter() {
        super(SHADER);
    }
}
