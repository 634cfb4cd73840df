/* Anything that can be turned into the Request sent to the previous operation. */
package rendering

import ry.Request

interface RequestSource {
  fun toRequest(): Request
}
