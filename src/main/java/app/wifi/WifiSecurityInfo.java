package app.wifi;

/**
 * 一个 Wi-Fi 网络的加密信息（WifiStateBase.getSecurity/describe 用到的类型）
 */
public class WifiSecurityInfo {
}
