/*
 * Checked exception whose initCause override just calls Exception's.
 */
package cn.britevan.hme.exception;

public class WhitEatException extends Exception {

	@Override
	public Throwable initCause(Throwable throwable) {
		return super.initCause(throwable);
	}

}
