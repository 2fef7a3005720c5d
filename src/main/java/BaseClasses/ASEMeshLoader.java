/*
 * Reads a text mesh export held in a byte array and pulls out per-submaterial properties and the
 * scene's bounding extents. parse walks the lines once. A *MATERIAL_LIST block is descended
 * through nested while loops that depend on exact tab indentation, each loop reading lines until
 * the closing brace at its own depth. Top-level *MINEXTENT and *MAXEXTENT lines are parsed into
 * the public extent vectors. Each submaterial becomes a Hashtable of named values stored in
 * materials under its integer id, and callers read the public fields after parse returns.
 */
package BaseClasses;

import GalriTia.GalriTiaTree;
import GalriTia.Polygon;

import Utils.Geom.cVector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public final class  ASEMeshLoader {

    public Polygon[] polygonList = null;
    public GalriTiaTree galriTiaTree = null;
    public cVector minExtents = new cVector(0,0,0);
    public cVector maxExtents = new cVector(0,0,0);
    /**
     * Maps an Integer submaterial id to a Hashtable whose String keys are materialID,
     * ambientLight, diffuseColor, lightmapSize, useLightmap, selfIllumination, materialName,
     * lightmapId, shiftU, shiftV, scaleU, scaleV and bitmapFile; a key other than materialID is
     * present only when its line appeared in the data.
     */
    public java.util.Hashtable materials = new java.util.Hashtable();
    
    /**
     * Returns false only for a null array. Any exception while reading, such as a malformed
     * number, is passed to GameObject.out and stops the scan at that point, yet the method still
     * returns true and keeps whatever was stored before it.
     */
    public boolean parse(byte[] ase_data) 
     {
         if (ase_data == null)
            return false;
    
         // Clearing first means a second parse replaces earlier materials rather than merging with
         // them.
         materials.clear();
         
        cVector vecTemp = new cVector();
    
         String linebuf = null;
         
        BufferedReader file_reader = null;
    	
        // Extents start at plus or minus infinity and are overwritten, not compared, by the extent
        // lines, so they stay infinite when the data has no such lines.
        minExtents = new cVector(Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY);
        maxExtents = new cVector(Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY);         
        java.util.Hashtable material=null;
             
         try
         {
			
    		// InputStreamReader without a charset argument decodes with the platform default
    		// charset.
    		file_reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(ase_data)) );
	        while ((linebuf=file_reader.readLine()) != null)
	        {
	           if (linebuf.startsWith("*MATERIAL_LIST"))
	           {   
	               // Each nested loop reads its first line here and advances at its bottom,
	               // stopping at the brace that matches its depth: '}' for the list, a tab and '}'
	               // for material 0, and two tabs and '}' for a submaterial.
	               linebuf = file_reader.readLine();
	               while (!linebuf.startsWith("}"))
	               {
	                    // only the sub-materials of the first material are read
	                    if (linebuf.startsWith("\t*MATERIAL 0"))
	                    {
	                        linebuf = file_reader.readLine();
	                        while (!linebuf.startsWith("\t}"))
	                        {
	                            if (linebuf.startsWith("\t\t*NUMSUBMTLS"))
                            	{
                            		int max_material = Integer.valueOf(linebuf.substring(14)).intValue(); 
                            	}
    	                    
	                            
	                            if (linebuf.startsWith("\t\t*SUBMATERIAL"))
	                            {
	                                int temp = 0;
	                                // Example: for a line reading two tabs, '*SUBMATERIAL 3 {',
	                                // the text from offset 15 up to the last space is '3', so
	                                // matID is 3; a repeated id replaces the earlier table in
	                                // materials.
	                                int matID = Integer.valueOf(linebuf.substring(15,linebuf.lastIndexOf(" "))).intValue();
	                                material = new java.util.Hashtable();
	                                material.put("materialID",new Integer(matID));
	                                materials.put(new Integer(matID),material);   
	                                
	                                linebuf = file_reader.readLine();
	                                while (!linebuf.startsWith("\t\t}"))
	                                {
	                                			if (linebuf.startsWith("\t\t\t*MATERIAL_AMBIENT"))
			                                    {    
			                                         cVector ambientLight = new cVector();
			                                         // Offset 21 skips the 20-character indented keyword
			                                         // and one separator. A component of 0.5 becomes
			                                         // 127.5 after scaling, and 1.2 would give 306 before
			                                         // being clamped to 255 below.
			                                         readVector(ambientLight,linebuf,21);
   													 ambientLight.scale(255.0f);
                                                     ambientLight.x = Math.min(255.0f, ambientLight.x);
                                                     ambientLight.y = Math.min(255.0f, ambientLight.y);
                                                     ambientLight.z = Math.min(255.0f, ambientLight.z);
			                                         material.put("ambientLight",ambientLight);

													} else if (linebuf.startsWith("\t\t\t*MATERIAL_SHINESTRENGTH"))
			                                        {
													
			                                             int lightmap_Size = 0;
			                                             try
			                                             {
			                                             	 // From offset 27 the first character is skipped and
			                                             	 // the next three are read, so a value of 0.050000
			                                             	 // yields '.05', times 100 gives 5; a parse failure
			                                             	 // leaves 0, and 0 is still stored.
			                                             	 lightmap_Size =  (int) (Float.valueOf(linebuf.substring(27).substring(1,4)).floatValue() * 100.0f); 
                                                         }catch(Exception ex){}
			                                             material.put("lightmapSize",new Integer(lightmap_Size));
			                                        } else if (linebuf.startsWith("\t\t\t*MATERIAL_SHADING"))
			                                        {
			                                             temp = 0;
			                                             boolean use_lightmap = true;
			                                             
			                                             // Only a shading value equal, ignoring case, to
			                                             // 'constant' turns the lightmap off; any other
			                                             // value, such as 'Phong', keeps it on.
			                                             if ( linebuf.substring(21).equalsIgnoreCase("constant"))
			                                                use_lightmap = false;
			                                             
			                                             material.put("useLightmap", new Boolean(use_lightmap));
			                                              
			                                             
			                                             
                                                    } else if (linebuf.startsWith("\t\t\t*MATERIAL_SELFILLUM"))
			                                        {
			                                             float selfillum = 0.0f;
			                                             temp = 0;
			                                             selfillum = Float.valueOf(linebuf.substring(23)).floatValue();
			                                             material.put("selfIllumination", new Float(selfillum));
			                                             
	                                        } else if (linebuf.startsWith("\t\t\t*MATERIAL_DIFFUSE"))
			                                        {
	                                             cVector diffuseColor = new cVector();
												 readVector(diffuseColor,linebuf,21);
												 diffuseColor.scale(255.0f);
                                                 diffuseColor.x = Math.min(255.0f, diffuseColor.x);
                                                 diffuseColor.y = Math.min(255.0f, diffuseColor.y);
                                                 diffuseColor.z = Math.min(255.0f, diffuseColor.z);
                                                 material.put("diffuseColor",diffuseColor);
                                                 
	                                        } else if (linebuf.startsWith("\t\t\t*MATERIAL_NAME"))
			                                        {
		                                             
			                                             int lightmap_id = 0;
		                                                 // The text after the keyword is split on double
		                                                 // quotes and the first piece is kept, so a quoted
		                                                 // wall~12 gives the name wall~12.
		                                                 String material_name = new java.util.StringTokenizer(linebuf.substring(18),"\"",false).nextToken();
				                                             
			                                             // the lightmap id follows a '~' in the material name
			                                             if (material_name.indexOf("~") >-1)
			                                             {               
		                                                	// For wall~12 this gives lightmapId 12; a name
		                                                	// without '~' keeps 0, and non-numeric text after
		                                                	// '~' throws and ends the whole parse.
		                                                	lightmap_id = Integer.valueOf(material_name.substring(material_name.indexOf("~")+1)).intValue();
			                                             }                    
		                                                material.put("materialName",material_name);
		                                                material.put("lightmapId",new Integer(lightmap_id));
			                                             
				                                    
			                                        } else if (linebuf.startsWith("\t\t\t*MAP_DIFFUSE"))
			                                        {
			                                            // Reads the texture-map block until its three-tab
			                                            // '}' line; each offset and tiling keyword below is
			                                            // 17 characters with its indent, so offset 18 skips
			                                            // one separator.
			                                            linebuf = file_reader.readLine();
			                                            while (!linebuf.startsWith("\t\t\t}"))
			                                            {
			                                            	if (linebuf.startsWith("\t\t\t\t*UVW_U_OFFSET"))
			                                            	{
			                                            	 
			                                            	 float shiftU = Float.valueOf(linebuf.substring(18)).floatValue();
			                                            	 material.put("shiftU",new Float(shiftU));
			                                            	}else if (linebuf.startsWith("\t\t\t\t*UVW_V_OFFSET"))
			                                            	{
				                                           	 float shiftV = Float.valueOf(linebuf.substring(18)).floatValue();
				                                           	 material.put("shiftV",new Float(shiftV));
			                                            	}else if (linebuf.startsWith("\t\t\t\t*UVW_U_TILING"))
			                                            	{
				                                           	 float scaleU = Float.valueOf(linebuf.substring(18)).floatValue();
				                                           	 material.put("scaleU",new Float(scaleU));
			                                            	}else if (linebuf.startsWith("\t\t\t\t*UVW_V_TILING"))
			                                            	{
				                                           	 float scaleV = Float.valueOf(linebuf.substring(18)).floatValue();
				                                           	 material.put("scaleV",new Float(scaleV));
				                                           	}else if (linebuf.startsWith("\t\t\t\t*BITMAP "))
			                                            	{
			                                            		// The 12-character prefix already includes the space
			                                            		// after BITMAP; the quoted path is cut out the same
			                                            		// way as the material name.
			                                            		String bitmap_file = new java.util.StringTokenizer(linebuf.substring(12),"\"",false).nextToken();
				                                            	material.put("bitmapFile",bitmap_file);
			                                            	}
     	              
			                                               linebuf = file_reader.readLine();
			                                            }
			                                        }    
                                         // Advances past the property line just handled, or past
                                         // the three-tab '}' that ended a map block.
                                         linebuf = file_reader.readLine();
	                                }
	                            }
	                            // Also steps past the two-tab '}' that closed a submaterial, so
	                            // the loop does not stop on it.
	                            linebuf = file_reader.readLine();
	                        }
		        
	                    }
	                    // Advances the list loop, including past the one-tab '}' that closed
	                    // material 0.
	                    linebuf = file_reader.readLine();
	               }
	            }
				// Checked on every top-level line, including the '}' that ended a material list,
				// which matches neither prefix; offset 12 skips the 11-character keyword and its
				// separator.
				if (linebuf.startsWith("\t*MINEXTENT"))    
				{
                   readVector(minExtents, linebuf , 12);
                   
                }else if (linebuf.startsWith("\t*MAXEXTENT"))
                {
                   readVector(maxExtents, linebuf , 12);
                }
               }
           }catch(Exception ex)
           {
           	GameObject.out(ex);
           } 
           return true;
		}
		// Parses three tab-separated floats starting at the given offset
		private void readVector(cVector vector, String string, int offset)
		{
			// Example: from text '0.5', tab, '-2', tab, '7' the first value runs to the first tab
			// and the last starts after the last tab, giving (0.5, -2, 7); everything between the
			// first and last tab must form one number.
			String vector_str = string.substring(offset);
			vector.set(
				Float.valueOf(vector_str.substring(0,vector_str.indexOf("\t"))).floatValue(),
				Float.valueOf(vector_str.substring(vector_str.indexOf("\t")+1,vector_str.lastIndexOf("\t"))).floatValue(), 
				Float.valueOf(vector_str.substring(vector_str.lastIndexOf("\t")+1)).floatValue()
				);
		}
         
         /**
          * Clears each submaterial table, then the outer table, and drops the extent and material
          * references.
          */
         public void delete()
         {
             minExtents = null;
             maxExtents = null;
            if (materials != null)
            {
            	java.util.Enumeration htelements = materials.elements();
                while (htelements!=null && htelements.hasMoreElements())
                {
                    ((java.util.Hashtable)htelements.nextElement()).clear();
                }
                materials.clear();
                materials = null;
            }
         }
         
}
