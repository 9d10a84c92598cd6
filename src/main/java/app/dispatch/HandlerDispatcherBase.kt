/*
 * Joins the main-dispatcher base class with the Delay interface, so one subclass supplies both
 * dispatching and timed resumption.
 */
package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
internal abstract class HandlerDispatcherBase : MainCoroutineDispatcher(), Delay
