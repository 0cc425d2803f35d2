/* 替身（stand-in）：代替加载本适配器的支付平台，仅含适配器调用的成员。 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        // Returns text unchanged and ignores key, project and args, whereas the platform looks the
        // key up for the current language.
        return text;
    }
}
