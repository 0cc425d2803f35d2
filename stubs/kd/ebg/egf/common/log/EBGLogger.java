/* 替身（stand-in）：代替加载本适配器的支付平台，仅含适配器调用的成员。 */
package kd.ebg.egf.common.log;

/**
 * 日志写到标准错误；{} 依次换成参数，末尾的异常打印其堆栈
 */
public class EBGLogger {
    private final String name;

    private EBGLogger(String name) {
        this.name = name;
    }

    public static EBGLogger getInstance() {
        return new EBGLogger("");
    }

    public EBGLogger getLogger(Class<?> type) {
        return new EBGLogger(type.getSimpleName());
    }

    public void info(String format, Object... args) {
        log("INFO", format, args);
    }

    public void error(String format, Object... args) {
        log("ERROR", format, args);
    }

    private void log(String level, String format, Object... args) {
        StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(" - ");
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(format, from, at).append(arg);
            from = at + 2;
        }
        System.err.println(sb.append(format.substring(from)));
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            ((Throwable) args[args.length - 1]).printStackTrace();
        }
    }
}
