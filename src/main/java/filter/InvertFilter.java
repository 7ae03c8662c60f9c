/*
 * Blends each pixel's RGB with its inverse on the GPU, weighted by a float uniform, and keeps
 * alpha. The uniform's location is read in onInit, and onInitialized sends the stored mode, so the
 * mode given to the constructor takes effect once the program is ready.
 */
package filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Colour invert that can be switched: mode 0 passes the image through, mode 1 inverts the
 * colours (alpha is kept).
 */
public class InvertFilter extends GPUImageFilter {
    private static final String SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float mode;\n"
            + "void main() {\n"
            + "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  gl_FragColor = vec4(mix(color.rgb, vec3(1.0) - color.rgb, mode), color.w);\n"
            + "}";

    private int modeLocation;
    private int mode;

    public InvertFilter() {
        this(1);
    }

    public InvertFilter(int mode) {
        super(NO_FILTER_VERTEX_SHADER, SHADER);
        this.mode = mode;
    }

    @Override
    public void onInit() {
        super.onInit();
        modeLocation = GLES20.glGetUniformLocation(getProgram(), "mode");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setMode(mode);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Any nonzero mode sends 1.0, a full invert: mode 2 turns a channel of 0.2 into 0.8.
        setFloat(modeLocation, mode == 0 ? 0.0f : 1.0f);
    }
}
