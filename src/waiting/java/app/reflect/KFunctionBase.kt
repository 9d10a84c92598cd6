/*
 * A callable returning R, used as the base of property getters and setters.
 */
package app.reflect

interface KFunctionBase<out R> : KCallable<R>
