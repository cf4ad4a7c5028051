// Stand-in for a part of the image-loader library that app.imageloader.RealImageLoader is built on
// (its served versions take another loader type). A download needs none of its work.
package app.imageloader.internal

import app.imageloader.RealImageLoader

class RequestExecutor(val loader: RealImageLoader)
