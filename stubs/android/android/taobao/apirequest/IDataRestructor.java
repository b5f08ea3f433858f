// Stand-in for the Taobao SDK's IDataRestructor: rebuilds a parsed response into another object.
package android.taobao.apirequest;

public interface IDataRestructor {
	Object restruct(Object parsed);
}
