package com.calbetor.lib.base;

/**
 * The GET request's callback; it reports exactly as the plain POST's does.
 */
class NetWorkHelper$3 extends NetWorkHelper$2 {
    NetWorkHelper$3(NetWorkListener listener) {
        super(listener);
    }
}
