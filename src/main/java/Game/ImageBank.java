/*
 * Holds a fixed-size array of images that GameUtil fills and releases.
 */
package Game;

import javax.microedition.lcdui.Image;

public final class ImageBank
{
  public Image[] images;

  public ImageBank(int size)
  {
    images = new Image[size];
  }
}
