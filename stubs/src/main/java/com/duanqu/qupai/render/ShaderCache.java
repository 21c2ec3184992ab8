// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry): the shaders the
// render nodes share. Written for this app.
package com.duanqu.qupai.render;

public class ShaderCache {
}
