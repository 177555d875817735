// Stand-in for kellinwood's CustomKeySigner, which no registry here serves. It does the real work:
// it loads the keystore, takes the alias's key and certificate and writes the input APK signed
// with a v1 (JAR) signature, by handing the signing to com.android.tools.build:apksig.
package kellinwood.security.zipsigner.optional;

import com.android.apksig.ApkSigner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

import kellinwood.security.zipsigner.ZipSigner;

public class CustomKeySigner {

    /**
     * apksig picks the digest from the APK's minSdkVersion, so signatureAlgorithm is not used.
     */
    public static void signZip(ZipSigner zipSigner, String keystorePath, char[] keystorePw, String certAlias,
                               char[] certPw, String signatureAlgorithm, String inputZipFilename,
                               String outputZipFilename) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(keystorePath);
        try {
            keyStore.load(in, keystorePw);
        } finally {
            in.close();
        }
        PrivateKey key = (PrivateKey) keyStore.getKey(certAlias, certPw);
        X509Certificate cert = (X509Certificate) keyStore.getCertificate(certAlias);
        if (key == null || cert == null) {
            throw new IllegalArgumentException("No key " + certAlias + " in " + keystorePath);
        }
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder(certAlias, key,
                Collections.singletonList(cert)).build();
        // zipSigner is ignored here, while the real method signs through it.
        new ApkSigner.Builder(Collections.singletonList(signer))
                .setInputApk(new File(inputZipFilename))
                .setOutputApk(new File(outputZipFilename))
                .setV1SigningEnabled(true)
                .setV2SigningEnabled(false)
                .setV3SigningEnabled(false)
                .build()
                .sign();
    }
}
