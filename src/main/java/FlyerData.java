/*
 * Reads flyer.bin as a chain of counted tables of shorts and keeps the first two as static arrays.
 * Each table is a count of groups, and each group is a count of rows with a fixed width: 4 shorts
 * for sprites, 14 for stats, then 5 and 3 for later tables. Because nothing marks where a table
 * ends, every table must be read in file order. load must run before flyerSprites or flyerStats is
 * used; until then both are null.
 */
import java.io.DataInputStream;

public final class FlyerData
{
  /**
   * Indexed [group][row][field], with 4 shorts in each row.
   */
  static short[][][] flyerSprites;
  /**
   * Indexed [group][row][field], with 14 shorts in each row; field 4 is adjusted as it is loaded
   * below.
   */
  static short[][][]  flyerStats;

  public static void load()
  {
    DataInputStream dis = null;
    try
    {
      dis = Resources.openData("flyer.bin");
      
      // The static field is assigned only after its whole table is read, so a read error partway
      // leaves the old value in place.
      short[][][] sprites = new short[dis.readShort()][][];
      for (int i = 0; i < sprites.length; i++)
      {
        short[][] tmp =  new short[dis.readShort()][];
        
        for (int j = 0; j < tmp.length; j++)
        {
          short[] subTmp = new short[4];
          
          subTmp[0] = dis.readShort();
          subTmp[1] = dis.readShort();
          subTmp[2] = dis.readShort();
          subTmp[3] = dis.readShort();
          
          tmp[j] = subTmp;
        }
        
        sprites[i] = tmp;
      }
      flyerSprites = sprites;

      short[][][] stats = new short[dis.readShort()][][];
      for (int i = 0; i < stats.length; i++)
      {
        short[][] tmp =  new short[dis.readShort()][];
        
        for (int j = 0; j < tmp.length; j++)
        {
          short[] subTmp = new short[14];
          
          subTmp[0] = dis.readShort();
          subTmp[1] = dis.readShort();
          subTmp[2] = dis.readShort();
          subTmp[3] = dis.readShort();
          subTmp[4] = dis.readShort();
          
          // Adds 360 to a negative field 4, so -90 becomes 270; a value below -360 stays negative.
          if (subTmp[4] < 0) subTmp[4] += 360;
          
          subTmp[5] = dis.readShort();
          subTmp[6] = dis.readShort();
          subTmp[7] = dis.readShort();
          subTmp[8] = dis.readShort();
          subTmp[9] = dis.readShort();
          subTmp[10] = dis.readShort();
          subTmp[11] = dis.readShort();
          subTmp[12] = dis.readShort();
          subTmp[13] = dis.readShort();
          
          tmp[j] = subTmp;
        }
        
        stats[i] = tmp;
      }
      flyerStats = stats;
      
      // The remaining tables are read from the stream but not kept.
      short[][][] effCol = new short[dis.readShort()][][];
      for (int i = 0; i < effCol.length; i++)
      {
        short[][] tmp =  new short[dis.readShort()][];
        
        for (int j = 0; j < tmp.length; j++)
        {
          short[] subTmp = new short[5];
          
          subTmp[0] = dis.readShort();
          subTmp[1] = dis.readShort();
          subTmp[2] = dis.readShort();
          subTmp[3] = dis.readShort();
          subTmp[4] = dis.readShort();
          
          tmp[j] = subTmp;
        }
        
        effCol[i] = tmp;
      }
      
      short[][] flyerSkillLimit = new short[dis.readShort()][];
      for (int i = 0; i < flyerSkillLimit.length; i++)
      {
        // The count is doubled and each entry is one signed byte widened to a short, so a count of
        // 3 reads 6 bytes.
        int tmpLength = dis.readShort() << 1;
        short[] tmp = new short[tmpLength];
        
        for (int j = 0; j < tmpLength; j++)
        {
          tmp[j] = dis.readByte();
          
          flyerSkillLimit[i] = tmp;
        }
      }
      
      short[][][] flyerLocate = new short[dis.readShort()][][];
      for (int i = 0; i < flyerLocate.length; i++)
      {
        short[][] tmp =  new short[dis.readShort()][];
        
        for (int j = 0; j < tmp.length; j++)
        {
          
          short[] subTmp = new short[3];
          
          subTmp[0] = dis.readShort();
          subTmp[1] = dis.readShort();
          subTmp[2] = dis.readShort();
          
          tmp[j] = subTmp;
        }
        
        flyerLocate[i] = tmp;
      }
    }
    catch (Exception ex)
    {
      // Any read failure, including an early end of stream, is printed and load returns normally,
      // keeping whichever fields were already assigned.
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        dis.close();
      }
      catch (Exception ex)
      {
      }
    }
  }
}
