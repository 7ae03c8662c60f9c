package app.util;

/**
 * Static utility methods related to string.
 *
 */
public abstract class StringUtils {

    /**
     * 指定した文字列をセパレータで区切ってひとつの文字列にまとめる。
     * 
     * @param separator 区切り文字
     * @param strings 区切る対象
     * @return 指定された文字列を、セパレータで分離して連結した文字列
     */
    public static String join(char separator, String... strings) {

        // Null entries are skipped, and a separator is added only once something is in the
        // builder. Example: join(',', "a", null, "", "b") gives "a,,b", while a leading "" adds
        // nothing.
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            if (string == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(string);
        }
        return builder.toString();
    }
}
