package app.util;

import android.graphics.Matrix;

/**
 * Static utility methods for Matrix.
 *
 */
public abstract class MatrixUtils {

    /** shared buffer for Matrix.getValues. */
    private static float[] matrixValues = new float[9];

    /**
     * fit する倍率を 返す
     * 
     * @param vw
     * @param vt
     * @param cw
     * @param ch
     * @return
     */
    public static float calculateFitScale(int vw, int vt, int cw, int ch) {
        // Takes the larger ratio, so the content covers the container and may overflow it.
        // Example: a 1000x500 container with 500x500 content gives 2.0.
        return Math.max((float) vw / cw, (float) vt / ch);
    }

    /**
     * create fit matrix in specified container and content view.
     * 
     * @param containerWidth
     * @param containerHeight
     * @param contentWidth
     * @param contentHeight
     * @return
     */
    public static Matrix createFitMatrix(int containerWidth, int containerHeight, int contentWidth,
                                         int contentHeight) {
        Matrix matrix = new Matrix();
        final float scale = calculateFitScale(containerWidth, containerHeight, contentWidth,
                contentHeight);
        matrix.setScale(scale, scale);
        // Centers the scaled content; overflow becomes a negative offset. Example: 500x500 content
        // at 2.0 in a 1000x500 container is shifted by (0, -250).
        matrix.postTranslate((containerWidth - contentWidth * scale) / 2,
                (containerHeight - contentHeight * scale) / 2);
        return matrix;
    }

    /**
     * get rotation angle from matrix.
     * 
     * @param matrix
     * @return rotation angle
     */
    public static float getRotationAngle(Matrix matrix) {
        // MSKEW_Y is s·sin θ and MSCALE_X is s·cos θ, so atan2 gives θ in
        // degrees, in (-180, 180]. Example: 90° at scale 2 stores 0 and 2 and gives 90.
        return (float) (Math.atan2(getValueAt(matrix, Matrix.MSKEW_Y), getValueAt(matrix, Matrix.MSCALE_X)) * (180d / Math.PI));
    }

    /**
     * get scale value from matrix.
     * 
     * @param matrix
     * @return scale factor
     */
    public static float getScaleFactor(Matrix matrix) {
        // Equals s for a rotation combined with a uniform scale; for the 90°, scale 2 example this
        // gives 2.
        final float scale = (float) Math.sqrt(Math.pow(getValueAt(matrix, Matrix.MSCALE_X), 2)
                + Math.pow(getValueAt(matrix, Matrix.MSKEW_Y), 2));
        return scale;
    }

    /**
     * get translate x from matrix
     * 
     * @param matrix
     * @return translate x
     */
    public static float getTranslateX(Matrix matrix) {
        return getValueAt(matrix, Matrix.MTRANS_X);
    }

    /**
     * get translate y from matrix
     * 
     * @param matrix
     * @return translate y
     */
    public static float getTranslateY(Matrix matrix) {
        return getValueAt(matrix, Matrix.MTRANS_Y);
    }

    private static float getValueAt(Matrix matrix, int index) {
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }

}
