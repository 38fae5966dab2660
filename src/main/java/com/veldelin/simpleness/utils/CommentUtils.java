/*
 * Flattens first-layer comments into one list of display rows. Each group yields a header row of
 * type 100, then a capped number of reply rows of type 101 that share its group position, then a
 * type 102 row when the group has more replies than are shown. The cap depends on the group's
 * expand flag.
 */
package com.veldelin.simpleness.utils;

import com.veldelin.simpleness.entity.Comment;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.SecondLayerComment;

import java.util.ArrayList;
import java.util.List;

public class CommentUtils {
	/**
	 * 将FisrtLayerComment和SecondLayerComment转化成Comment集合
	 */
	public static List<Comment> convertComments(List<FirstLayerComment> firstLayerComments){
		List<Comment> comments = new ArrayList<Comment>();
		// A null input gives an empty list, not null.
		if(null != firstLayerComments){
			for(int i = 0 ; i < firstLayerComments.size() ; i++){
				int showSize;
				Comment question = new Comment();
				question.setFirstLayerComment(firstLayerComments.get(i));
				question.setType(100);
				question.setGroupPosition(i);
				boolean hasMore = false;
				// Up to 9 replies are all shown. A collapsed group with more shows 9 plus a more
				// row. An expanded group shows up to 18. For example, 25 replies expanded give
				// showSize 18 with a more row (20 rows in all), and 12 replies expanded give 12
				// with none.
				if(firstLayerComments.get(i).getSecondLayerComments().size() > 9){
					if(firstLayerComments.get(i).isExpand()){
						if(firstLayerComments.get(i).getSecondLayerComments().size() > 18){
							showSize = 18;
							hasMore = true;
						}else{
							showSize = firstLayerComments.get(i).getSecondLayerComments().size();
						}
					}else{
						showSize = 9;
						hasMore = true;
					}
				}else{
					showSize = firstLayerComments.get(i).getSecondLayerComments().size();
				}
				question.setShowSize(showSize);
				question.setHasMore(hasMore);
				comments.add(question);
				// Each reply row carries its group index and its index j inside the group, so a
				// row can be traced back to its source reply.
				for(int j = 0 ; j < showSize ; j++){
					Comment answer = new Comment();
					answer.setType(101);
					answer.setGroupPosition(i);
					answer.setPosition(j);
					answer.setSecondLayerComment((SecondLayerComment) firstLayerComments.get(i).getSecondLayerComments().get(j));
					answer.setHasMore(hasMore);
					answer.setShowSize(showSize);
					comments.add(answer);
				}
				if(hasMore){
					Comment more = new Comment();
					more.setGroupPosition(i);
					more.setType(102);
					comments.add(more);
				}
			}
		}
		return comments;
	}

}
