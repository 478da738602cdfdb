/*
 * Map that holds the issuer distinguished name of one X.509 certificate under a fixed key, filled
 * in at construction. As a HashMap it can be read and extended like any map, and the certificate
 * itself stays in a field.
 */
package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

class IssuerMap extends HashMap<String, Object>
{
    final X509Certificate certificate;
    private static final String issuerKey = decode("");

    // Each character is XORed with a repeating five-value key.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    IssuerMap(X509Certificate certificate)
    {
        this.certificate = certificate;
        // getName on the issuer principal returns the RFC 2253 string form. A null certificate
        // throws here, before the map is filled.
        put(issuerKey, this.certificate.getIssuerX500Principal().getName());
    }
}
