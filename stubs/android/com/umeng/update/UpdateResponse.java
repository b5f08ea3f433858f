// Stand-in for Umeng's UpdateResponse: the details of an update, which the stand-in never finds.
package com.umeng.update;

public class UpdateResponse {
}
