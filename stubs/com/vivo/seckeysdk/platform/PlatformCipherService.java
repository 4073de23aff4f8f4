package com.vivo.seckeysdk.platform;

import android.content.Context;

import com.vivo.seckeysdk.platform.utils.SecurityKeyProxy;

/**
 * Stand-in for the phone maker's security-key SDK cipher service: the SDK's SecurityKeyProxy,
 * which reaches the maker's hardware-key service; on a system without that service each
 * operation answers -1000 (not available).
 */
final class PlatformCipherService extends SecurityKeyProxy implements PlatformCipher {

    static PlatformCipherService create(Context context) {
        PlatformCipherService service = new PlatformCipherService();
        return service.init(context, null) ? service : null;
    }
}
