/*
 * Abstract Runnable base that every request class here extends; adds nothing.
 */
package es.fenvonex.rest;

public abstract class AsyncRequest implements Runnable
{
}
