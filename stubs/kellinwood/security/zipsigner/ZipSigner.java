// Stand-in for kellinwood's zip signer (kellinwood.security.zipsigner.ZipSigner), which no
// registry here serves. The app only creates one and hands it to CustomKeySigner.signZip.
package kellinwood.security.zipsigner;

public class ZipSigner {
}
