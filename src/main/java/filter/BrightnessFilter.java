/*
 * Scales each pixel's RGB by a float uniform on the GPU, clamping each channel to 0..1 and keeping
 * alpha. onInit looks up the uniform's location once the shader program exists, and onInitialized
 * then sends the stored brightness, so a value set before that point is applied there.
 */
package filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Brightness as a factor on the colour: 1 leaves the image as it is, 0 makes it black and 2
 * doubles it (clamped at white).
 */
public class BrightnessFilter extends GPUImageFilter {
    private static final String SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float brightness;\n"
            + "void main() {\n"
            + "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  gl_FragColor = vec4(clamp(color.rgb * brightness, 0.0, 1.0), color.w);\n"
            + "}";

    private int brightnessLocation;
    private float brightness = 1.0f;

    public BrightnessFilter() {
        super(NO_FILTER_VERTEX_SHADER, SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBrightness(brightness);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        // For example, 1.5 turns a channel of 0.8 into 1.2, which is clamped to 1.0.
        setFloat(brightnessLocation, brightness);
    }
}
