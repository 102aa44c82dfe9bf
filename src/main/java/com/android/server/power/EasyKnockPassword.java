/*
 * Turns a list of knock coordinates into candidate answers, each giving one of the values 1 to 4
 * to every knock. getAnswers calls getResult, which splits the knocks into groups of consecutive
 * knocks lying within the squared radius derived from the screen DPI, then builds candidates by
 * group count: four uniform rows for one group, the 12 distinct value pairs for two, or sequences
 * from RotatedBoolean for three or more. For two or more groups, the direction of the step leaving
 * the first group selects which value pairs fit; for three or more, trimResult also drops rows
 * giving different values to nearby knocks, and unless the instance is rotation-fixed the
 * requested rotation table rows are applied. Every returned array holds the row count at index 0,
 * followed by that many rows of one value per knock.
 */
package com.android.server.power;

import java.util.ArrayList;
import java.util.List;

public class EasyKnockPassword {

  // Constraint Definition
  static final double THRESHOLD_VALUE = 0.04;

  // Candidates values
  public static int[][] twoSequenceVals = {{1,2},{1,3},{1,4},{2,1},{2,3},{2,4}, {3,1},{3,2},{3,4},{4,1},{4,2},{4,3}};

  //Cluster radius ratio
  static final double CLUSTERING_THRESHOLD_VALUE = .1296;

  /**
   * Squared pairwise knock distances, filled only above the diagonal at i*size+j with i<j;
   * trimResult replaces it on every call, and being static it is shared by all instances.
   */
  private static double[] distanceMat;

  // Computed from the screen DPI in the constructor
  static double radiusSquared;

  private int mScreenDPI = 0;
  /**
   * Passed to getResult as isFinalCandidate: when true, requested rotations are not applied,
   * two-group results list all 12 pairs with direction matches first, and multi-group results keep
   * every row, with matches moved first, before trimming.
   */
  private boolean mIsRotatationFixed = false;

  //Used for rotation
  public static int[][] rotate = { {1, 2 ,3, 4}, {3, 1, 4, 2}, {4, 3, 2, 1}, {2 ,4, 1, 3} };


  //////////////////////////////////////////
  ///////Constructor
  //////////////////////////////////////////
public EasyKnockPassword(int screenDPI, boolean inputFixed){

  this.mScreenDPI = screenDPI;
  this.mIsRotatationFixed = inputFixed;

  // radiusSquared is static, so each construction resets it for every instance and for static
  // callers. At 320 dpi the radius is 0.2756 * 320 = 88.19 px, so 7777.8 is stored; it is compared
  // with squared distances both for grouping and in trimResult.
  radiusSquared = (0.2756 * mScreenDPI) * (0.2756 * mScreenDPI);
}

//////////////////////////////////////////
///////Condition check functions
//////////////////////////////////////////
private static boolean checkSequenceClustered(int[] sequences, int seqIdx, int outerMost,  double[] distanceSet, double maxDistance){
  boolean return_val = false;

  // The scale and the distances are both squared, so the 0.1296 factor means knocks given
  // different values must lie at least 0.36 times the widest spread apart; the first pair that
  // does not gives false.
  maxDistance = CLUSTERING_THRESHOLD_VALUE * maxDistance;

  int idx1 = 0, idx2 = 0;
  for(idx1 = 0; idx1 < (outerMost-1); idx1++){
    for(idx2 = idx1+1; idx2 < outerMost; idx2++){
      if(sequences[seqIdx * outerMost + idx1]!=sequences[seqIdx * outerMost + idx2]
          && distanceSet[idx1 * outerMost + idx2] < maxDistance){
          return return_val;
      }
    }
  }
  return_val = true;
  return return_val;
}

/**
 * Writes one row of length outer_index starting at index: positions 0 through inner_index get
 * inner and the rest get outer. Example: inner 1, outer 2, inner_index 1, outer_index 4 writes
 * 1,1,2,2.
 */
private static void fillArray(int[] array, int inner, int outer, int index, int inner_index, int outer_index){
  int i = 0;
  for(i = 0; i <= inner_index; i++){
    array[index + i] = inner;
  }

  for(; i < outer_index; i++){
    array[index + i] = outer;
  }
}

private static int[] generateFinalCandidates(List<int[]> sequences, ArrayList<EasyKnockType> pw, ArrayList<Integer> indexList,
                             int pw_size, boolean isFinalCandidate, boolean[] rotate){
  int[] result;

  // Room is reserved for four times the group sequences, and result[0] starts as the sequence
  // count; addRotations receives this buffer and result[0] is read again afterwards, so the count
  // it holds then drives the loops below.
  result = new int[1 + sequences.size() * pw_size * 4];
  result[0] = sequences.size();

  int result_idx = 1;
  // Each per-group sequence is expanded to one value per knock: knocks up to indexList[j] take
  // val[j], and every knock after the second-to-last entry takes the last group's value. Example:
  // pw_size 5, indexList [0,2,3], val {1,2,4} gives 1,2,2,4,4.
  for(int key = 0; key < sequences.size(); key++){
    int[] val = sequences.get(key);

    int i = 0;
    for(int j = 0; j < indexList.size()-1; j++){
      while(i <= indexList.get(j)){
        result[result_idx] = val[j];
        result_idx++;
        i++;
      }
    }
    for(; i < pw_size; i++){
      result[result_idx] = val[indexList.size()-1];
      result_idx++;
    }
  }

  RotatedBoolean.addRotations(result, pw_size);

  int[] return_val;
  boolean[] A;

  // Only the step across the first group break is checked: the row's values at knocks firstIndex
  // and firstIndex+1 form the key first*4+second into the orientation table.
  int firstIndex = indexList.get(0);
  A = getFirstOrientation(pw.get(firstIndex), pw.get(firstIndex+1));

  if (isFinalCandidate) {
     // Partitions in place: ii marks the end of the matching prefix and each matching row is
     // swapped into it through result2, so non-matching rows are kept but moved after all matching
     // ones, and the count is unchanged.
     int[] result2 = new int[pw_size];
     int ii = 1;
     for(int i = 0; i < result[0]; i++){
       if(A[result[1 + pw_size * i + firstIndex] * 4 + result[2 + pw_size * i + firstIndex]]){
         if ( ii == 1 + pw_size * i)
           ii += pw_size;
         else {
           System.arraycopy(result, 1 + pw_size * i, result2, 0, result2.length);
           System.arraycopy(result, ii, result, 1 + pw_size * i, result2.length);
           System.arraycopy(result2, 0, result, ii, result2.length);
           ii += pw_size;
         }
       }
     }

     return_val = trimResult(result, pw);
  } else {
    // Otherwise only matching rows are kept: they are counted, copied in order into resultX, then
    // trimmed.
    int s = 0;
    for(int i = 0; i < result[0]; i++){
      if(A[result[1 + pw_size * i + firstIndex] * 4 + result[2 + pw_size * i + firstIndex]])
        s++;
    }

    int[] resultX = new int[1 + s * pw_size];
    resultX[0] = s;

    int idx = 1;
    for(int i = 0; i < result[0]; i++){
      if(A[result[1 + pw_size * i + firstIndex] * 4 + result[2 + pw_size * i + firstIndex]]){
        System.arraycopy(result, 1 + pw_size * i, resultX, idx, pw_size);
        idx += pw_size;
      }
    }

    int[] resultY = trimResult(resultX, pw);

    int n=0;
    for(int j =0; j < 4; j++) 
      if (rotate[j]) n++;
    
    // When only the identity row is requested the trimmed rows are returned as they are; otherwise
    // the output holds one copy of them per requested rotation, in table order, with each value v
    // replaced by rotate[i][v-1]. With no rotation requested the count is 0 and no rows follow.
    if (n == 1 && rotate[0]) {
      return_val = resultY;
    } else {
      return_val = new int[1 + (resultY[0] * pw_size * n)];
      return_val[0] = n * resultY[0];
      int k1 = pw_size * resultY[0];
      int k2 = 1;
      for(int i = 0; i < 4; i++){
        // Row 0 maps each value to itself, row 2 maps v to 5-v, rows 1 and 3 undo each other, and
        // applying row 1 twice gives row 2.
        int[] r = EasyKnockPassword.rotate[i];
        if (rotate[i]) {
          for(int j = 1; j <= k1; j++){
            return_val[k2] = r[resultY[j]-1];
            k2++;
          }
        }
      }
    }
  }

  return return_val;
}



//////////////////////////////////////////
///////Get Result functions  -- PUBLIC
//////////////////////////////////////////
protected static int[] getCandidates(ArrayList<Integer> indexList, ArrayList<EasyKnockType> pw, boolean isFinalCandidate, boolean[] rotate){
  int[] return_val;

  // The branch is chosen by the number of knock groups; with a single group, the orientation, the
  // rotation flags and isFinalCandidate play no part.
  switch(indexList.size()){
    case 1: // In case one group check
      return_val = getOneSequence(pw.size());
      break;
    case 2: // In case two group check
      return_val = getTwoSequence(pw.size(), pw, indexList, isFinalCandidate, rotate);
      break;
    default: // In case general case (> two group)
      return_val = getMultiSequence(pw, indexList, isFinalCandidate, rotate);
      break;
  }

  return return_val;
}

/**
 * r is the cosine of the step's angle from the positive x axis, and entries are keyed
 * first*4+second for value pairs. Example: a step straight right (r = 1) sets pairs (1,2) and
 * (3,4); a 45 degree step with positive diffY (r about 0.707) sets only (1,4). Two coincident
 * knocks make r NaN, every comparison fails, and the table stays all false.
 */
public static boolean[] getFirstOrientation(EasyKnockType A, EasyKnockType B){
  float diffX = B.x_coord-A.x_coord;
  float diffY = B.y_coord-A.y_coord;
  float r = diffX / (float)Math.sqrt(diffX*diffX + diffY*diffY);

  boolean[] result = new boolean[20];
  if(r>0.866){
    result[6] = true;
    result[16] = true;
  }else if(r<-0.866){
    result[9] = true;
    result[19] = true;
  }else if(Math.abs(r)<=0.5){
    if(diffY>0){
      result[7] = true;
      result[12] = true;
    }else{
      result[13] = true;
      result[18] = true;
    }
  }

  // The diagonal ranges overlap the earlier ones, so a step can set up to three pairs; r between
  // 0.866 and 0.966 sets the horizontal pair and also a diagonal one.
  if(r>0.259 && r<0.966){
    if(diffY>0){
      result[8] = true;
    }else{
      result[14] = true;
    }
  }else if(r<-0.259 && r>-0.966){
    if(diffY>0){
      result[11] = true;
    }else{
      result[17] = true;
    }
  }

  return result;
}

/**
 * Splits the knocks into groups of consecutive neighbours. Every entry but the last is the index
 * of the final knock in a group; the last entry is where the final group starts, or the last index
 * when nothing splits. Example: breaks after knocks 0 and 2 of five give [0,2,3]. An empty list
 * yields [-1], which leads to a result of {4} with no rows.
 */
protected static ArrayList<Integer> getIndexList(ArrayList<EasyKnockType> pw, double radius){
  ArrayList<Integer> zz = new ArrayList<Integer>();

  int jump = -1;
  for(int i = 0; i < pw.size()-1; i++){
    if(!isNeighbor(pw.get(i), pw.get(i + 1), radius)){
      zz.add(i);
      jump = i ;
    }
  }
  if(jump == -1){
    zz.add(pw.size()-1);
  }else{
    zz.add(jump + 1);
  }

  return zz;
}

private static int[] getMultiSequence(ArrayList<EasyKnockType> pw, ArrayList<Integer> indexList, boolean isFinalCandidate, boolean[] rotate){
  List<int[]> sequence;
  // Group sequences come from RotatedBoolean, fed the knock at each indexList position; each group
  // from the fourth on extends the list using the last three of those knocks.
  if(indexList.size()==3){
    sequence = RotatedBoolean.getStrictSequence( pw.get(indexList.get(0)), pw.get(indexList.get(1)), pw.get(indexList.get(2)) );
  }else{
    List<int[]> E;
    E = RotatedBoolean.getStrictSequence( pw.get(indexList.get(0)), pw.get(indexList.get(1)), pw.get(indexList.get(2)) );

    for(int i = 3; i < indexList.size(); i++){
      E = RotatedBoolean.getNextSequence(E, pw.get(indexList.get(i-2)), pw.get(indexList.get(i-1)), pw.get(indexList.get(i)) );
    }
    sequence = E;
  }

  return generateFinalCandidates(sequence, pw, indexList, pw.size(), isFinalCandidate, rotate);
}

/**
 * Four rows, one per value, each giving every knock that value. Rotation rows are permutations, so
 * applying one would only reorder these rows. Example: pw_size 2 gives {4,1,1,2,2,3,3,4,4}.
 */
protected static int[] getOneSequence(int pw_size){
  int[] return_val = new int[1 + (4 * pw_size)];
  return_val[0] = 4;
  int idx = 1;
  for(int i = 1; i <= 4; i++){
    for(int j = 0; j < pw_size; j++){
      return_val[idx] = i;
      idx++;
    }
  }
  return return_val;
}

//////////////////////////////////////////
/////get candidate result
//////////////////////////////////////////
public static int[] getResult(ArrayList<EasyKnockType> PW, double radius, boolean isFinalCandidate, boolean[] rotate) {
  int[] result;

  ArrayList<Integer> indexList = getIndexList(PW, radius);
  result = getCandidates(indexList, PW, isFinalCandidate, rotate);

  return result;
}

protected static int[] getTwoSequence(int pw_size, ArrayList<EasyKnockType> pw, ArrayList<Integer> indexList, boolean isFinalCandidate, boolean[] rotate){
  int[] result;

  int resultSize = 0;
  int firstIndex = indexList.get(0);
  // As in generateFinalCandidates, only the step leaving the first group is scored; resultSize
  // counts its true entries, all of which are among the 12 pairs in twoSequenceVals.
  boolean[] A = getFirstOrientation(pw.get(indexList.get(0)), pw.get(indexList.get(0) + 1));

  for(int i = 0; i < 20; i++){
    resultSize = A[i] ? (resultSize + 1) : resultSize;
  }

  int n2 = 0;
  for(int i = 0; i < 4; i++) n2 = rotate[i] ? (n2 + 1) : n2;

  // When final, all 12 pairs are written: matching pairs fill rows from index 1 and the rest fill
  // from iii, just after the resultSize matching rows.
  if (!isFinalCandidate) {
    result = new int[resultSize * pw_size + 1];
    result[0] = resultSize;
  } else {
    result = new int[12 * pw_size + 1];
    result[0] = 12;
  }

  int ooo = 1;
  int iii = 1 + (resultSize * pw_size);
  for(int i = 0; i < twoSequenceVals.length; i++){
    if(A[twoSequenceVals[i][0] * 4 + twoSequenceVals[i][1]]){
      int inner = twoSequenceVals[i][0];
      int outer = twoSequenceVals[i][1];
      fillArray(result, inner, outer, ooo, firstIndex, pw_size);
      ooo += pw_size;
    } else {
      if (isFinalCandidate) {
        int inner = twoSequenceVals[i][0];
        int outer = twoSequenceVals[i][1];
        fillArray(result, inner, outer, iii, firstIndex, pw_size);
        iii += pw_size;
      }
    }
  }

  // Same rotation expansion as in generateFinalCandidates, skipped when the orientation is fixed
  // or only the identity row is requested.
  if (!isFinalCandidate && (!(n2 == 1 && rotate[0]))) {
    int[] result3 = new int[1 + resultSize * pw_size * n2];
    result3[0] = resultSize * n2;
    int k1 = pw_size * resultSize;
    int k2 = 1;
    for(int i = 0; i < 4; i++){
      int[] r = EasyKnockPassword.rotate[i];
      if (rotate[i]) {
        for(int j = 1; j <= k1; j++){
          result3[k2] = r[result[j]-1];
          k2++;
        }
      }
    }
    result = result3;
  }

  return result;
}

/**
 * A squared distance is compared with radius without taking a root, so callers pass a squared
 * radius; equality counts as not neighbouring.
 */
protected static boolean isNeighbor(EasyKnockType A, EasyKnockType B, double radius){
  float diffX = (A.x_coord-B.x_coord);
  float diffY = (A.y_coord-B.y_coord);

if(((diffX*diffX + diffY*diffY) < radius))
  return true;
else
  return false;
}

/**
 * Picks a single row: rows are bucketed by how many distinct values they use, and buckets with 4,
 * then 3, then 2 values are searched for the first row that passes checkSequenceClustered, which
 * is returned as {1, row}. Rows using one value are never chosen, and if nothing passes the input
 * array is returned unchanged.
 */
private static int[] returnOneResult(int[] results, ArrayList<EasyKnockType> pw){
  int pw_size = pw.size();

  int[] oneResult = new int[pw_size + 1];
  oneResult[0] = 1;

  int[] resultsCopy = results;
  int[] result2CaseSet = new int[results[0]+1];
  int[] result3CaseSet = new int[results[0]+1];
  int[] result4CaseSet = new int[results[0]+1];

  double[] distanceSet = new double[pw_size * pw_size];   
  // Double.MIN_VALUE is the smallest positive double, so with fewer than two knocks the maximum
  // stays just above zero.
  double distance_2_node_max = Double.MIN_VALUE;
  for(int idx1 = 0; idx1 < (pw_size-1); idx1++){
    for(int idx2 = idx1+1; idx2 < pw_size; idx2++){
      float diffX = (pw.get(idx1).x_coord-pw.get(idx2).x_coord);
      float diffY = (pw.get(idx1).y_coord-pw.get(idx2).y_coord);
    distanceSet[idx1 * pw_size + idx2] = (diffX*diffX + diffY*diffY);
    distance_2_node_max = distanceSet[idx1 * pw_size + idx2] > distance_2_node_max ? distanceSet[idx1 * pw_size + idx2] : distance_2_node_max;
    } 
  }

  for(int seqIdx=0; seqIdx<results[0]; seqIdx++){
    int[] nodeCnt = new int[4];
    for(int node = 0; node < pw_size; node++){
      nodeCnt[  results[seqIdx * pw_size + node +1]-1] = 1;
    }
    int nodeNesting = nodeCnt[0] + nodeCnt[1] + nodeCnt[2] + nodeCnt[3];
    switch(nodeNesting){
      case 2:
        result2CaseSet[0]++;
        result2CaseSet[result2CaseSet[0]] = seqIdx;
        break;
      case 3:
        result3CaseSet[0]++;
        result3CaseSet[result3CaseSet[0]] = seqIdx;
        break;
      case 4:
        result4CaseSet[0]++;
        result4CaseSet[result4CaseSet[0]] = seqIdx;
        break;
    }
  }

  for(int seqIdx=0; seqIdx < result4CaseSet[0]; seqIdx++) { 
    if(checkSequenceClustered(resultsCopy, result4CaseSet[seqIdx+1], pw_size, distanceSet, distance_2_node_max))
    {
      System.arraycopy(resultsCopy, result4CaseSet[seqIdx+1] * pw_size + 1, oneResult, 1, pw_size);
      resultsCopy = oneResult;
      return resultsCopy;
    }
  }

  for(int seqIdx=0; seqIdx < result3CaseSet[0]; seqIdx++) { 
    if(checkSequenceClustered(resultsCopy, result3CaseSet[seqIdx+1], pw_size, distanceSet, distance_2_node_max))
    {
      System.arraycopy(resultsCopy, result3CaseSet[seqIdx+1] * pw_size + 1, oneResult, 1, pw_size);
      resultsCopy = oneResult;
      return resultsCopy;
    }
  }

  for(int seqIdx=0; seqIdx < result2CaseSet[0]; seqIdx++) { 
    if(checkSequenceClustered(resultsCopy, result2CaseSet[seqIdx+1], pw_size, distanceSet, distance_2_node_max))
    {
      System.arraycopy(resultsCopy, result2CaseSet[seqIdx+1] * pw_size + 1, oneResult, 1, pw_size);
      resultsCopy = oneResult;
      return resultsCopy;
    }
  }

  return resultsCopy;
}

private static int[] trimResult(int[] result, ArrayList<EasyKnockType> pw){
  double distance_2_node_max = Double.MIN_VALUE;

  int pw_size = pw.size();

  distanceMat = new double[pw_size * pw_size];
  int[] node_pair_constraints= new int[pw_size*pw_size];
  int num_constraints = 0;

  for(int i = 0; i < pw_size-1; i++){
    for(int j = i+1; j < pw_size; j++){
      float diffX = (pw.get(i).x_coord-pw.get(j).x_coord);
      float diffY = (pw.get(i).y_coord-pw.get(j).y_coord);

      distanceMat[i*pw_size + j] = (diffX*diffX + diffY*diffY);
      distance_2_node_max = distance_2_node_max < distanceMat[i*pw_size + j] ? distanceMat[i*pw_size + j] : distance_2_node_max;
    }
  }

  // Knock pairs closer than the larger of the DPI radius and 0.2 of the widest spread (0.04 on
  // squared values) must share a value. Example: a widest spread of 500 px gives 250000 * 0.04 =
  // 10000, which beats 7777.8 at 320 dpi, so the bound is 100 px.
  double thresh = radiusSquared > distance_2_node_max*THRESHOLD_VALUE ? radiusSquared : distance_2_node_max*THRESHOLD_VALUE;

  for(int i = 0; i < pw_size-1; i++){
    for(int j = i+1; j < pw_size; j++){
      if(distanceMat[i*pw_size + j] < thresh){
        node_pair_constraints[num_constraints*2 + 0] = i;
        node_pair_constraints[num_constraints*2 + 1] = j;
        num_constraints++;
      }
    }
  }

  // A row survives only if it meets every constraint; survivors keep their order, and the new
  // count, possibly 0, goes in slot 0.
  int[] isValidResult = new int[result[0]];
  int ii = 0;
  for(int i = 0; i < result[0]; i++){

    boolean isValid = true;
    for(int k = 0; k < num_constraints; k++){
      if(result[1 + i * pw_size + node_pair_constraints[k * 2 + 0]] != result[1 + i * pw_size + node_pair_constraints[k * 2 + 1]]){
        isValid = false;
        break;
      }
    }
    if(isValid){
      isValidResult[ii]=i;
      ii++;
    }
  }

  int[] return_val = new int[1 + ii * pw_size];
  return_val[0] = ii;

  for(int j = 0; j < ii; j++){
    int i = isValidResult[j];
    System.arraycopy(result, 1 + i * pw_size, return_val, 1 + j * pw_size, pw_size);
  }

  return return_val;
}

//////////////////////////////////////////
/////Inner Class
//////////////////////////////////////////
  public static class EasyKnockType {
    // Constructor
    public EasyKnockType( float x, float y) {
      x_coord = x;
      y_coord = y;
    }
    
    public float x_coord;
    public float y_coord;
  }

//////////////////////////////////////////
/////get answer function
//////////////////////////////////////////
public int[] getAnswers(ArrayList<EasyKnockType> knockWave){
  // Requests the identity row only.
  int[] return_var;
  boolean[] r={true,false,false,false};
  return_var = getResult(knockWave, radiusSquared, mIsRotatationFixed, r);
  return return_var;
}

public int[] getAnswers(ArrayList<EasyKnockType> knockWave, boolean _r0, boolean _r1, boolean _r2, boolean _r3){
  int[] return_var;
  // The four flags select rotation table rows 0 to 3.
  boolean[] r={_r0,_r1,_r2,_r3};
  return_var = getResult(knockWave, radiusSquared, mIsRotatationFixed, r);
  return return_var;
}

public int[] getAnswers(ArrayList<EasyKnockType> knockWave, boolean[] r){
  int[] return_var;
  // A null array, or one not of length 4, falls back to the identity row only.
  if (r == null || (r != null && r.length != 4)) r = new boolean[]{true,false,false,false};
  return_var = getResult(knockWave, radiusSquared, mIsRotatationFixed, r);
  return return_var;
}

}
