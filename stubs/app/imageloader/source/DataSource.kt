// Stand-in for a part of the image-loader library that app.imageloader.RealImageLoader is built on
// (its served versions take another loader type): where fetched data lies.
package app.imageloader.source

import okio.Path

interface DataSource

class FileDataSource(val path: Path) : DataSource

class ByteArrayDataSource(val data: ByteArray) : DataSource
