// Stand-in for the Umeng update SDK: the update server's answer (no details here).
package com.umeng.update;

public class UpdateResponse {
}
