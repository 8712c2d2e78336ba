/*
 * Reports the build's target platform as a fixed string, always "neoforge".
 */
package architectury_inject_windowedguis_common_714f37a4092c4959be2ab97d46e5bf31_d217e702b65bf42bf3950d003aef8654d37aa9f7520e84da10cd5d833d8b0deeWindowedGuis2110mc1211devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
