/*
 * Ad controllers are Controllers with no members of their own.
 */
package app.ads;

import app.core.Controller;

public interface AdController extends Controller {
}
