/*
 * Turns collection entries into a flat list of CollectionInnerListModel rows, each tagged with an
 * outer view holder type number and, for rows that nest items, an inner one. The public prepare
 * and create methods read a layout string, split the entries into stories and collections, and
 * call the add helpers in a fixed order. Most helpers build one row through
 * CollectionInnerListBuilder and append it, while a few insert at positions that depend on the
 * rows already present. Some helpers write to the shared StoryNavigation or CollectionNavigation
 * state or read global menu and session values. Themed helpers resolve colors through the
 * activity, so they need an attached fragment.
 */
package app.ui.fragments

import android.content.Context
import app.collection.CollectionEntry
import androidx.core.content.ContextCompat
import com.garvefen.R
import com.garvefen.oxygen.models.CollectionInnerListModel
import com.garvefen.oxygen.models.author.Author
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.collection.Metadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.latest.CollectionResponseNew
import app.state.CollectionNavigation
import app.state.StoryNavigation
import java.util.Random

/**
 * Abstract fragment base that holds no view code of its own. It offers row-building methods for
 * subclasses to call, and the collectionInnerList field they can fill.
 */
abstract class CollectionLayoutFragment : BaseFragment() {

    /**
     * The getter is renamed on the JVM because its default name would clash with the
     * getCollectionInnerList() function declared below. The "five-story-one-ad" case of
     * prepareLayoutEngine reads this field, not the list it is building, to decide whether to add
     * its first-story header.
     */
    @get:JvmName("collectionInnerListValue")
    protected val collectionInnerList: ArrayList<CollectionInnerListModel> = ArrayList()

    // Index value meaning "append at the end" instead of inserting at a position
    private val NO_INDEX: Int = -1

    /**
     * Builds one row of outer type 1018 that holds a single collection item. With NO_INDEX the row
     * is appended. With any other index it is inserted at that index when the collection name is
     * shown, and at index - 1 when the name is hidden. The hidden case matches the header row that
     * addSectionHeader leaves out when the name is hidden, so later rows sit one slot lower.
     */
    private fun addSingleCollectionItem(
        collectionItemList: ArrayList<CollectionInnerListModel>, index: Int,
        collectionItemModal: CollectionItem?,
        associatedMetadata: AssociatedMetadata, collectionName: String?
    ) {
        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        collectionInnerListBuilder.setOuterViewHolderType(1018)
        collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        if (collectionItemModal != null)
            collectionInnerListBuilder.setCollectionItem(collectionItemModal)

        // Example: index 3 with the name hidden inserts at position 2. Index 0 with the name
        // hidden asks for position -1, and ArrayList.add throws, so a caller passing a real index
        // must pass at least 1 in that case.
        if (index == NO_INDEX) {

            collectionItemList.add(
                collectionInnerListBuilder.buildCollectionInnerListModel()
            )
        } else {

            if (associatedMetadata.associatedMetadataShowCollectionName) {
                collectionItemList.add(
                    index,
                    collectionInnerListBuilder.buildCollectionInnerListModel()
                )
            } else {
                collectionItemList.add(
                    index - 1,
                    collectionInnerListBuilder.buildCollectionInnerListModel()
                )
            }
        }

    }

    /**
     * Adds at most one header row of the caller's outer type. Metadata that shows the name gives a
     * themed header with the slug, plus the collection metadata when one is given. Metadata that
     * hides the name adds no row at all. Null metadata still adds a header. Callers that count
     * rows must allow for the zero-row case.
     */
    private fun addCollectionHeader(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        associatedMetadata: AssociatedMetadata?, componentTypeHeader: Int, collectionName: String?,
        outerCollectionSlug: String, collectionMetaData: Metadata?
    ) {
        if (associatedMetadata != null) {
            if (associatedMetadata.associatedMetadataShowCollectionName) {

                val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
                    CollectionInnerListModel.CollectionInnerListBuilder()
                // The theme test is an exact, case-sensitive match on "dark", and every other
                // value takes the off-white color. The same rule decides the color in every themed
                // helper here.
                if (associatedMetadata.associatedMetadataTheme.equals("dark")) {
                    // ContextCompat.getColor resolves the resource through the hosting activity.
                    // The cast to Context throws when the fragment has no activity, so this lookup
                    // and every one like it must run while the fragment is attached.
                    collectionInnerListBuilder.setRecyclerViewColor(
                        ContextCompat.getColor(
                            activity as Context,
                            R.color.colorAccent
                        )
                    )
                } else {
                    collectionInnerListBuilder.setRecyclerViewColor(
                        ContextCompat.getColor(
                            activity as Context,
                            R.color.off_white_bg_color
                        )
                    )
                }
                collectionInnerListBuilder.setOuterViewHolderType(componentTypeHeader)
                collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
                collectionInnerListBuilder.setOuterCollectionName(collectionName)
                collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)

                // Collection metadata is attached only on this path. The null-metadata branch
                // below never attaches it, even when a non-null one is passed.
                if (collectionMetaData != null) {
                    collectionInnerListBuilder.setMetaData(collectionMetaData)
                }

                collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
            }
        } else {
            // With null metadata the header is always added and always uses the off-white color,
            // whatever the theme would have been. Its associated metadata is set to null, so
            // whatever renders this row must accept null metadata.
            val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
                CollectionInnerListModel.CollectionInnerListBuilder()
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
            collectionInnerListBuilder.setOuterViewHolderType(componentTypeHeader)
            collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
            collectionInnerListBuilder.setOuterCollectionName(collectionName)
            collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
            collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())

        }
    }

    /**
     * Appends one themed row of outer type 1075 that carries the whole collection list. It also
     * carries the caller's inner view type and item width fraction, 0.30 at every call here. An
     * empty collection list still produces a row.
     */
    private fun addCollectionItemList(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        collectionItemModelList: ArrayList<CollectionItem>,
        viewType: Int,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata,
        collectionName: String?,
        viewWidthPercentage: Double
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (mOuterCollectionAssociatedMetadata.associatedMetadataTheme.equals("dark")) {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        collectionInnerListBuilder.setCollectionItemList(collectionItemModelList)
        collectionInnerListBuilder.setOuterViewHolderType(1075)
        collectionInnerListBuilder.setInnerViewHolderType(viewType)
        collectionInnerListBuilder.setAssociatedMetadata(mOuterCollectionAssociatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(viewWidthPercentage)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }

    /**
     * Section header with the fixed outer type 1023. It follows the same three cases as
     * addCollectionHeader but never attaches collection metadata. The name-hidden case adds no
     * row, and the index - 1 insertions in this class allow for that missing row.
     */
    private fun addSectionHeader(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        associatedMetadata: AssociatedMetadata?,
        collectionName: String?,
        outerCollectionSlug: String
    ) {

        if (associatedMetadata != null) {
            if (associatedMetadata.associatedMetadataShowCollectionName) {

                val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
                    CollectionInnerListModel.CollectionInnerListBuilder()
                if (associatedMetadata.associatedMetadataTheme.equals("dark")) {
                    collectionInnerListBuilder.setRecyclerViewColor(
                        ContextCompat.getColor(
                            activity as Context,
                            R.color.colorAccent
                        )
                    )
                } else {
                    collectionInnerListBuilder.setRecyclerViewColor(
                        ContextCompat.getColor(
                            activity as Context,
                            R.color.off_white_bg_color
                        )
                    )
                }

                collectionInnerListBuilder.setOuterViewHolderType(1023)
                collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
                collectionInnerListBuilder.setOuterCollectionName(collectionName)
                collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
                collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
            }
        } else {
            // The null-metadata branch always adds the row in off-white. This is why the default
            // path in prepareLayoutEngine still shows a header when there is no metadata.
            val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
                CollectionInnerListModel.CollectionInnerListBuilder()
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
            collectionInnerListBuilder.setOuterViewHolderType(1023)
            collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
            collectionInnerListBuilder.setOuterCollectionName(collectionName)
            collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
            collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
        }

    }

    /**
     * Uses the same placement rules as addSingleCollectionItem, but the row gets outer type 1045
     * and no background color. The "series_bundles" case calls it once per entry with NO_INDEX, so
     * the rows keep the order of the entries.
     */
    private fun addSeriesBundleItem(
        collectionItemList: ArrayList<CollectionInnerListModel>, index: Int,
        collectionItemModal: CollectionItem?,
        associatedMetadata: AssociatedMetadata,
        collectionName: String?
    ) {
        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        collectionInnerListBuilder.setOuterViewHolderType(1045)
        collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        if (collectionItemModal != null)
            collectionInnerListBuilder.setCollectionItem(collectionItemModal)

        if (index == NO_INDEX) {

            collectionItemList.add(
                collectionInnerListBuilder.buildCollectionInnerListModel()
            )
        } else {

            if (associatedMetadata.associatedMetadataShowCollectionName) {
                collectionItemList.add(
                    index,
                    collectionInnerListBuilder.buildCollectionInnerListModel()
                )
            } else {
                collectionItemList.add(
                    index - 1,
                    collectionInnerListBuilder.buildCollectionInnerListModel()
                )
            }
        }

    }

    /**
     * Appends one themed row that holds the whole collection list, with no inner view type and no
     * width set. The "collection-discover-4" and "collection-discover-10" cases reach this method
     * with the flag below set to false and true respectively.
     */
    private fun addCollectionRow(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        collectionItemModelList: ArrayList<CollectionItem>,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata, collectionName: String?, isfull: Boolean
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (mOuterCollectionAssociatedMetadata.associatedMetadataTheme.equals("dark")) {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        collectionInnerListBuilder.setCollectionItemList(collectionItemModelList)

        // isfull picks outer type 1115; otherwise the row gets 1071. Nothing else in the row
        // changes with the flag.
        if (isfull) {
            collectionInnerListBuilder.setOuterViewHolderType(1115)
        } else {
            collectionInnerListBuilder.setOuterViewHolderType(1071)
        }


        collectionInnerListBuilder.setAssociatedMetadata(mOuterCollectionAssociatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }

    /**
     * Works like addCollectionItemList but uses outer type 1028. It is the only helper here that
     * maps the dark theme to the black color resource instead of colorAccent.
     * "magazine-subscription-slider-nc" calls it with inner type 1028 and width 0.80.
     */
    private fun addHorizontalCollectionRow(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        collectionItemModelList: ArrayList<CollectionItem>,
        viewType: Int,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata, collectionName: String?, viewWidthPercentage: Double
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (mOuterCollectionAssociatedMetadata.associatedMetadataTheme.equals("dark")) {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.black
                )
            )
        } else {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        collectionInnerListBuilder.setCollectionItemList(collectionItemModelList)

        collectionInnerListBuilder.setOuterViewHolderType(1028)
        collectionInnerListBuilder.setInnerViewHolderType(viewType)
        collectionInnerListBuilder.setAssociatedMetadata(mOuterCollectionAssociatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(viewWidthPercentage)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }

    /**
     * Inserts, rather than appends, one themed row of outer type 1022 that holds the collection
     * list. The position is index when the name is shown and index - 1 when it is hidden. A
     * position past the list size, or -1, makes ArrayList.add throw, and nothing here catches it.
     * The caller must therefore compute index from the rows already added;
     * "main-row-with-bundle-12s-5c-1ad" does that with its k counter.
     */
    private fun addCollectionRowAt(
        index: Int,
        collectionItemList: ArrayList<CollectionInnerListModel>,
        collectionItemModelList: ArrayList<CollectionItem>,
        viewType: Int,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata, collectionName: String?, viewWidthPercentage: Double
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (mOuterCollectionAssociatedMetadata.associatedMetadataTheme.equals("dark")) {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        collectionInnerListBuilder.setCollectionItemList(collectionItemModelList)

        collectionInnerListBuilder.setOuterViewHolderType(1022)
        collectionInnerListBuilder.setInnerViewHolderType(viewType)
        collectionInnerListBuilder.setAssociatedMetadata(mOuterCollectionAssociatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(viewWidthPercentage)

        if (mOuterCollectionAssociatedMetadata.associatedMetadataShowCollectionName) {
            collectionItemList.add(index, collectionInnerListBuilder.buildCollectionInnerListModel())
        } else {
            collectionItemList.add(index - 1, collectionInnerListBuilder.buildCollectionInnerListModel())
        }
    }

    /**
     * Appends a themed row of outer type 1087 with the caller's inner type and width. The
     * "app-home-5" case calls it only after narrowing the collections to the selected menu
     * entries.
     */
    private fun addCollectionCarousel(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        collectionItemModelList: ArrayList<CollectionItem>,
        viewType: Int,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata, collectionName: String?, viewWidthPercentage: Double
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (mOuterCollectionAssociatedMetadata.associatedMetadataTheme.equals("dark")) {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        collectionInnerListBuilder.setCollectionItemList(collectionItemModelList)

        collectionInnerListBuilder.setOuterViewHolderType(1087)
        collectionInnerListBuilder.setInnerViewHolderType(viewType)
        collectionInnerListBuilder.setAssociatedMetadata(mOuterCollectionAssociatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(viewWidthPercentage)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }

    /**
     * Appends a row of outer type 1035 that holds the stories and the outer slug. Unlike
     * addStoryList, it sets no background color and no width.
     */
    private fun addStoryRow(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        horizontalStoryList: ArrayList<Story>,
        associatedMetadata: AssociatedMetadata, collectionName: String?,
        outerCollectionSlug: String
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        collectionInnerListBuilder.setStoryList(horizontalStoryList)

        collectionInnerListBuilder.setOuterViewHolderType(1035)
        collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }

    /**
     * Adds a section header, then one row of every story-typed entry. Those entries must hold a
     * story, and the row is added only when the metadata is non-null.
     */
    private fun addStoryCollectionLayout(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        innerCollectionItemModelList: ArrayList<CollectionEntry>, mOuterCollectionAssociatedMetadata: AssociatedMetadata?,
        collectionName: String?,
        outerCollectionSlug: String, collectionMetaData: Metadata, index: Int
    ) {
        addSectionHeader(
            collectionItemList, mOuterCollectionAssociatedMetadata, collectionName,
            outerCollectionSlug
        )

        // Every story-typed entry must carry a non-null story, or the !! throws. An entry whose
        // type is null also throws: the safe call yields null, and null cannot be cast to Boolean.
        // Entries of every other type are skipped.
        val storyList: ArrayList<Story> = ArrayList()
        innerCollectionItemModelList
            .filter { it.collectionItem.type?.equals("story") as Boolean }
            .forEach { storyList.add(it.collectionItem.story !!) }

        // With null metadata the section header above is still added, in its off-white form, but
        // no story row follows. A story list that comes out empty still produces the row when
        // metadata is present.
        if (mOuterCollectionAssociatedMetadata != null)
            addStoryRow(collectionItemList, storyList, mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug)
    }

    /**
     * Appends a themed row of outer type 1015 that holds a story list. Most story-list layouts in
     * prepareLayoutEngine end with this call.
     */
    private fun addStoryList(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        storyList: ArrayList<Story>,
        associatedMetadata: AssociatedMetadata, collectionName: String?
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()

        if (associatedMetadata.associatedMetadataTheme.equals("dark")) {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        collectionInnerListBuilder.setStoryList(storyList)
        collectionInnerListBuilder.setOuterViewHolderType(1015)
        collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)

        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }

    /**
     * Inserts a block of trending rows at one position. The block is a header of outer type 1023
     * marked as trending, then one row of outer type 1030 per story, each carrying its number
     * counted from 0. Example: three stories give four rows: header, #0, #1, #2. An empty story
     * list builds nothing, and adding an empty block changes nothing.
     */
    private fun addTrendingStories(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        storyList: ArrayList<Story>, index: Int,
        associatedMetadata: AssociatedMetadata, collectionName: String?,
        outerCollectionSlug: String
    ) {
        try {
            val innerCollectionItemList = ArrayList<CollectionInnerListModel>()

            for (i in storyList.indices) {
                // The header is built inside the loop on the first pass only, so it exists only
                // when there is at least one story.
                if (i == 0) {
                    val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
                        CollectionInnerListModel.CollectionInnerListBuilder()

                    if (associatedMetadata.associatedMetadataTheme.equals("dark")) {
                        collectionInnerListBuilder.setRecyclerViewColor(
                            ContextCompat.getColor(
                                activity as Context,
                                R.color.colorAccent
                            )
                        )
                    } else {
                        collectionInnerListBuilder.setRecyclerViewColor(
                            ContextCompat.getColor(
                                activity as Context,
                                R.color.off_white_bg_color
                            )
                        )
                    }
                    collectionInnerListBuilder.setOuterViewHolderType(1023)
                    collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
                    collectionInnerListBuilder.setOuterCollectionName(collectionName)
                    collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
                    collectionInnerListBuilder.isTrendingCollection(true)
                    collectionInnerListBuilder.buildCollectionInnerListModel()

                    innerCollectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
                }


                val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
                    CollectionInnerListModel.CollectionInnerListBuilder()
                collectionInnerListBuilder.setStory(storyList[i])
                collectionInnerListBuilder.setOuterViewHolderType(1030)
                collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
                collectionInnerListBuilder.setOuterCollectionName(collectionName)
                // The first story is numbered 0, not 1.
                collectionInnerListBuilder.setTrendingStoryNumber(i)
                innerCollectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
            }

            // When index is past the end of the list, the block goes one slot earlier. If that is
            // still past the end, addAll throws IndexOutOfBoundsException, and the catch below
            // logs it; the trending block is then dropped and the rest of the list stays as it
            // was. Example: size 4 with index 5 gives position 4, an append. Size 3 with index 5
            // gives position 4 and the block is lost.
            if (collectionItemList.size >= index)
                collectionItemList.addAll(index, innerCollectionItemList)
            else
                collectionItemList.addAll(index - 1, innerCollectionItemList)

        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    /**
     * Lead header row with the same three cases as addCollectionHeader. On the name-shown path it
     * can also carry authors, a story list and the outer collection id. The null-metadata path
     * builds a plain off-white header without any of these. The discover-5 and discover-9 layouts
     * use it as their lead row.
     */
    private fun addCollectionWithAuthors(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        associatedMetadata: AssociatedMetadata?, componentTypeHeader: Int, collectionName: String?,
        outerCollectionSlug: String, collectionMetaData: Metadata?,
        authorList: List<Author>?, storyList: ArrayList<Story>?, collectionId: String?
    ) {
        if (associatedMetadata != null) {
            if (associatedMetadata.associatedMetadataShowCollectionName) {

                val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
                    CollectionInnerListModel.CollectionInnerListBuilder()
                if (associatedMetadata.associatedMetadataTheme.equals("dark")) {
                    collectionInnerListBuilder.setRecyclerViewColor(
                        ContextCompat.getColor(
                            activity as Context,
                            R.color.colorAccent
                        )
                    )
                } else {
                    collectionInnerListBuilder.setRecyclerViewColor(
                        ContextCompat.getColor(
                            activity as Context,
                            R.color.off_white_bg_color
                        )
                    )
                }
                collectionInnerListBuilder.setOuterViewHolderType(componentTypeHeader)
                collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
                collectionInnerListBuilder.setOuterCollectionName(collectionName)
                collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)

                // Each extra is set only when it is non-null; a null value is simply not set on
                // the builder.
                if (collectionMetaData != null) {
                    collectionInnerListBuilder.setMetaData(collectionMetaData)
                }
                if (authorList != null) {
                    collectionInnerListBuilder.setAuthorList(authorList)
                }
                if (storyList != null) {
                    collectionInnerListBuilder.setStoryList(storyList)
                }
                if (collectionId != null) {
                    collectionInnerListBuilder.setOuterCollectionId(collectionId)
                }

                collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
            }
        } else {
            val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
                CollectionInnerListModel.CollectionInnerListBuilder()
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
            collectionInnerListBuilder.setOuterViewHolderType(componentTypeHeader)
            collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
            collectionInnerListBuilder.setOuterCollectionName(collectionName)
            collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
            collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())

        }
    }

    /**
     * Inserts a placeholder row of outer type 2001, but only when the list already has at least
     * componentNumber rows; a shorter list gets nothing. Example: eight rows and componentNumber 5
     * put the placeholder at position 5 when the name is shown, and at position 4 when it is
     * hidden.
     */
    private fun addEmptyCollectionPlaceholder(collectionItemList: ArrayList<CollectionInnerListModel>,componentNumber: Int,associatedMetadata: AssociatedMetadata, collectionName: String?) {
        try {
            if (collectionItemList.size >= componentNumber)
                if (associatedMetadata.associatedMetadataShowCollectionName) {
                    collectionItemList.add(componentNumber, CollectionInnerListModel.CollectionInnerListBuilder().setOuterViewHolderType(2001).setAssociatedMetadata(associatedMetadata).setOuterCollectionName(collectionName).buildCollectionInnerListModel())
                } else {
                    collectionItemList.add(componentNumber-1,CollectionInnerListModel.CollectionInnerListBuilder().setOuterViewHolderType(2001).setAssociatedMetadata(associatedMetadata).setOuterCollectionName(collectionName).buildCollectionInnerListModel())
                }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    // Keeps the collections whose menu entry is selected; falls back to the full list
    private fun filterCollectionItemsByMenu(itemList: List<CollectionItem>?): ArrayList<CollectionItem> {
       var filteredCIList = ArrayList<CollectionItem>()

        // With no menu items, every collection is kept in its given order. Otherwise the result
        // follows menu order rather than item order. Example: menu a (selected), b (not selected),
        // c (selected) with items c, a, d gives a, c. Two selected menu entries with the same slug
        // add the matching collection twice.
        if(GarveFen.menuItems.isNullOrEmpty())
        {
            filteredCIList.addAll(itemList!!)
        }
        else if(GarveFen.menuItems?.size!! > 0){
            GarveFen.menuItems?.forEach {
                menu ->itemList?.forEach {
                    // A menu entry counts as selected only when isSelected is exactly the string
                    // "1".
                    item ->if (menu.slug == item?.slug && menu.isSelected=="1"){
                    filteredCIList.add(item)}
                }
            }
        }
        else{
            filteredCIList.addAll(itemList!!)
        }

        // A null itemList throws at a !! on every path, either in the first branch or here after
        // nothing matched.
        if (filteredCIList.isEmpty()) filteredCIList.addAll(itemList!!)

        return filteredCIList
    }



    /**
     * Builds the same row as addCollectionItemList, with outer type 1075. Only the
     * "app-discover-5" cases call it, passing the entries typed "web".
     */
    private fun addWebCollectionRow(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        collectionItemModelList: ArrayList<CollectionItem>,
        viewType: Int,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata, collectionName: String?, viewWidthPercentage: Double
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (mOuterCollectionAssociatedMetadata.associatedMetadataTheme.equals("dark")) {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        collectionInnerListBuilder.setCollectionItemList(collectionItemModelList)

        collectionInnerListBuilder.setOuterViewHolderType(1075)
        collectionInnerListBuilder.setInnerViewHolderType(viewType)
        collectionInnerListBuilder.setAssociatedMetadata(mOuterCollectionAssociatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(viewWidthPercentage)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }

    // Prefers single-section stories from the first three saved sections, topped up to seven
    // with other single-section stories; with no match, takes up to seven shuffled stories
    private fun filterStoriesBySection(storyList: List<Story>?): ArrayList<Story> {
        var filteredSlist = ArrayList<Story>()

        // A key of exactly "0" skips all filtering, and the else branch returns every story. Any
        // other key is read as comma-separated ids, duplicates are dropped keeping the first
        // occurrence, and only the first three ids remain. Example: "4,9,4,2,7" becomes 4, 9, 2, 7
        // and then 4, 9, 2. A null key is not "0", so it reaches the split, and the !! throws.
        if(GarveFen.sessionKey!="0")
        {
            var sectionId_str = GarveFen.sessionKey
            var sections_list = sectionId_str?.split(",")!!.distinct().toMutableList()
            var selectedSec = sections_list.take(3)

            // A story matches only when it has exactly one section and that section's parentId is
            // among the kept ids. Stories with several sections never match here or in the top-up
            // loop below.
            filteredSlist = storyList?.filter { story ->
                !story?.sections.isNullOrEmpty() && story?.sections?.size == 1 && selectedSec.contains(story?.sections?.first()?.parentId)
            } as ArrayList<Story>

            println("Story sections size  === : ${filteredSlist.size} ===")
            // Top-up runs only when some, but fewer than seven, stories matched. It appends
            // single-section stories from other parents in input order until there are seven.
            // Example: 3 matches and 10 such other stories give the 3 matches plus the first 4
            // others.
            if(filteredSlist.isNotEmpty() && filteredSlist.size < 7 && storyList != null){
                for (story in storyList) {
                    if(!story?.sections.isNullOrEmpty() && story?.sections?.size==1 && !selectedSec.contains(story?.sections?.first()?.parentId) ){
                        filteredSlist.add(story)
                        if(filteredSlist.isNotEmpty() && filteredSlist.size == 7)
                            break
                    }
                }
            }
            // With no match at all, up to seven stories are taken from a shuffled copy of the
            // whole input. This result can differ from call to call and can include stories with
            // several sections.
            if(filteredSlist.isEmpty() && filteredSlist.size == 0)
                filteredSlist.addAll((storyList?.shuffled() as ArrayList<Story>).take(7))

            println("Story sections size1  === : ${filteredSlist.size} ===")

        }
        else{
            filteredSlist.addAll(storyList!!)
        }
        return filteredSlist
    }

    /**
     * Adds one row of outer type 1031 that carries the collection metadata, with totalCount as its
     * total item count. The story is attached only when it is non-null.
     */
    private fun addFirstStoryHeader(collectionItemList: ArrayList<CollectionInnerListModel>,
                                    story: Story?,
                                    collectionMetaData: Metadata, totalCount:Int, collectionName: String?){

        try {
            val storyListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
                CollectionInnerListModel.CollectionInnerListBuilder()
            storyListBuilder.setMetaData(collectionMetaData)
                .setOuterViewHolderType(1031)
                .setTotalItemCount(totalCount)
                .setOuterCollectionName(collectionName)
                .buildCollectionInnerListModel()

            if (story != null) {
                storyListBuilder.setStory(story)
            }

            // Insertion at position 0 puts this row ahead of every row the caller added before,
            // such as the type 1033 story rows of "five-story-one-ad".
            collectionItemList.add(0, storyListBuilder.buildCollectionInnerListModel())
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }

    }


    /**
     * Appends rows for one discover collection to the caller's list, choosing them by layoutType;
     * a type not listed below adds nothing. Several cases test collectionItemList.size, which
     * includes any rows the caller already put in the list. The same entries can therefore lay out
     * differently depending on what came before.
     */
    fun prepareDiscoverLayout(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        innerCollectionItemModelList: ArrayList<CollectionEntry>,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata, collectionName: String?,
        outerCollectionSlug: String,

        layoutType: String,
        collectionMetaData: Metadata?

    ) {
        logdExt("===call: prepareDiscoverCollectionLayout")

        // Id, name and cover image URL come from the first entry's collectionResponse only.
        // Kotlin's toString on a null value returns the text "null", so a missing response or
        // field gives that text rather than failing.
        var collectionInnerData: String=if(innerCollectionItemModelList.isNotEmpty()) innerCollectionItemModelList.first().collectionResponse?.id.toString() else ""
        var outerCollectionName: String=if(innerCollectionItemModelList.isNotEmpty()) innerCollectionItemModelList.first().collectionResponse?.name.toString() else ""
        var getCoverImage: String=if(innerCollectionItemModelList.isNotEmpty()) innerCollectionItemModelList.first().collectionResponse?.collectionMetadata?.coverImage?.coverImageUrl.toString() else ""

        logdExt("inner collection model size === "+innerCollectionItemModelList.size + " === $collectionInnerData" )

        // A null type on any entry makes the Boolean cast throw here, before the layout is even
        // checked.
        val collectionListFromResponse: ArrayList<CollectionItem> = ArrayList()
        innerCollectionItemModelList
            .filter { it.collectionItem.type?.equals("collection") as Boolean }
            .forEach { collectionListFromResponse.add(it.collectionItem) }


        val storyListFromResponse: ArrayList<Story> = ArrayList()
        // Unlike prepareLayoutEngine, a story-typed entry here contributes every story in its
        // storyList, not its single story field. A null storyList contributes nothing.
        innerCollectionItemModelList
            .filter { it.collectionItem.type?.equals("story") as Boolean }
            .forEach { it.collectionItem?.storyList?.let { stories -> storyListFromResponse.addAll(stories) } }



        when (layoutType) {
            "collection-discover-1" -> {
                // The copy gives the row its own list, separate from collectionListFromResponse.
                val filtereCollections: ArrayList<CollectionItem> = ArrayList()
                collectionListFromResponse.forEach { filtereCollections.add(it)}
                addCollectionItemList(collectionItemList, filtereCollections, 1062, mOuterCollectionAssociatedMetadata, collectionName, 0.30)
                // The type 1063 header is appended after the collection row, and only when the
                // list holds fewer than two rows after that row. Since the row was just added,
                // this means the caller's list was empty.
                if(layoutType=="collection-discover-1" && collectionItemList.size < 2)
                    addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1063, collectionName, outerCollectionSlug, null)

                // Below ten rows, each story's type depends on its position: the first gets 1064,
                // the next four get 1074, and the rest get 1067 with the slug attached. Example:
                // seven stories give 1064, 1074, 1074, 1074, 1074, 1067, 1067. At ten or more
                // rows, every story gets 1067.
                if(collectionItemList.size < 10 ) {
                    for (i in storyListFromResponse.indices) {
                        when {
                            i == 0 -> {
                                addStoryItem(collectionItemList, 1064, storyListFromResponse[i], mOuterCollectionAssociatedMetadata, collectionName)
                            }
                            1 <= i && i < 5 -> {
                                addStoryItem(collectionItemList, 1074, storyListFromResponse[i], mOuterCollectionAssociatedMetadata, collectionName)
                            }
                            else          -> {
                                addStoryItemWithSlug(collectionItemList, 1067, storyListFromResponse[i], mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug)
                            }
                        }
                    }
                }
                else{
                    for (i in storyListFromResponse.indices){
                        addStoryItemWithSlug(collectionItemList, 1067, storyListFromResponse[i], mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug)
                    }
                }

            }


            "collection-discover-2" -> {

                // An inner collection gets its own header, type 1065 with its own metadata and
                // name, only when it has a slug. It then gets a horizontal story row with inner
                // type 1060 only when it has a storyList. That row uses the outer metadata and
                // name.
                if (collectionListFromResponse.isNotEmpty()) {
                    collectionListFromResponse.forEach {
                        it.slug?.let { slug ->
                            addCollectionHeader(collectionItemList, it.associatedMetadata, 1065, it.name, slug, null)
                        }

                        it.storyList?.let { stories -> addHorizontalStoryRow(collectionItemList, stories, 1060, mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug, 0.30) }
                    }
                }
                // The outer header, type 1066 with the collection metadata, goes after the
                // per-collection rows. It is added only when there are stories and either the list
                // is empty or the collection count equals half the row count (integer division).
                // That second condition holds when every collection added exactly a header and a
                // row. Example: two collections that add two rows each give 4 rows, and 2 equals
                // 4/2, so the header is added.
                if (layoutType=="collection-discover-2" && (collectionItemList.isEmpty() || collectionListFromResponse.size==collectionItemList.size/2) && storyListFromResponse.isNotEmpty())
                    addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1066, collectionName, outerCollectionSlug, collectionMetaData)

                for (i in storyListFromResponse.indices) {
                    addStoryItem(collectionItemList, 1061, storyListFromResponse[i], mOuterCollectionAssociatedMetadata, collectionName)
                }
            }

            "collection-discover-3" -> {
                logdExt("===call: COMPONENT_COLLECTION_DISCOVER_3")
                val filterCi_dis_3: ArrayList<CollectionItem> = ArrayList()
                collectionListFromResponse.forEach { filterCi_dis_3.add(it)}
                addCollectionItemList(collectionItemList, filterCi_dis_3, 1068, mOuterCollectionAssociatedMetadata, collectionName, 0.30)
                // The type 1072 header is appended only when the list holds exactly one row, the
                // collection row just added. This requires the caller's list to have been empty.
                if(layoutType=="collection-discover-3" && collectionItemList.size==1)
                    addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1072, collectionName, outerCollectionSlug, collectionMetaData)

                for (i in storyListFromResponse.indices) {
                    addStoryItem(collectionItemList, 1061, storyListFromResponse[i], mOuterCollectionAssociatedMetadata, collectionName)
                }
            }

            "collection-discover-4" -> {
                // An empty collection list returns at once. Only the first collection decides the
                // shape. If its storyList is non-null, one collection row with isfull false covers
                // every collection. Otherwise a type 1065 header and a collection list row with
                // inner type 1059 are added.
                if (collectionListFromResponse.size == 0) return
                val cltStory = collectionListFromResponse[0]
                if(cltStory?.storyList !=null){
                    logdExt("==dummystorysize" + collectionListFromResponse.size)
                    addCollectionRow(collectionItemList, collectionListFromResponse, mOuterCollectionAssociatedMetadata, collectionName, false)
                }
                else{
                    if (collectionListFromResponse.isNotEmpty())
                        addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1065, collectionName, outerCollectionSlug, null)
                    addCollectionItemList(collectionItemList, collectionListFromResponse, 1059, mOuterCollectionAssociatedMetadata, collectionName, 0.30)
                }
            }

            "collection-discover-5" -> {
                // Each story gets a row of type 1107 that carries the id taken from the first
                // entry. Before the first one, and only while the caller's list is still empty, a
                // type 1106 lead row carries the first story's authors and the whole story list.
                // No stories means no rows at all.
                for (i in storyListFromResponse.indices) {

                    val authorList = storyListFromResponse[0].authors
                    if(collectionItemList.isEmpty() && i==0)
                        addCollectionWithAuthors(collectionItemList, mOuterCollectionAssociatedMetadata, 1106, collectionName, outerCollectionSlug, collectionMetaData, authorList, storyListFromResponse, collectionInnerData)
                    addStoryItemWithCollectionId(collectionItemList, 1107, storyListFromResponse[i], mOuterCollectionAssociatedMetadata, outerCollectionSlug, collectionInnerData)
                }
            }

            "collection-discover-8" -> {
                // Same as the per-collection part of discover-2 but with types 1077 and 1076. Here
                // the story row takes the inner collection's own name and slug. A collection with
                // stories but a null slug makes the !! throw.
                if (collectionListFromResponse.isEmpty()) return
                collectionListFromResponse.forEach {
                    it.slug?.let { slug ->
                        addCollectionHeader(collectionItemList, it.associatedMetadata, 1077, it.name, slug, null)
                    }

                    it.storyList?.let { stories -> addHorizontalStoryRow(collectionItemList, stories, 1076, mOuterCollectionAssociatedMetadata, it.name, it.slug!!, 0.30) }
                }
            }

            "collection-discover-9" -> {
                for (i in storyListFromResponse.indices) {
                    // Null authors on the first story become an empty list, so the lead row always
                    // gets an author list. discover-5 passes the null through.
                    val authorList = if (storyListFromResponse[0].authors!=null)  storyListFromResponse[0].authors else ArrayList<Author>()
                    if (collectionItemList.isEmpty() && i == 0)
                        addCollectionWithAuthors(collectionItemList, mOuterCollectionAssociatedMetadata, 1112, collectionName, outerCollectionSlug, collectionMetaData, authorList, storyListFromResponse, collectionInnerData)
                    // The cover URL and outer name are written into the Story objects themselves.
                    // The change stays on those objects wherever else they are used.
                    storyListFromResponse[i].collectioncoverImageUrl = getCoverImage
                    storyListFromResponse[i].outerCollectionName = outerCollectionName
                    addStoryItemWithCollectionId(collectionItemList, 1113, storyListFromResponse[i], mOuterCollectionAssociatedMetadata, outerCollectionSlug, collectionInnerData)
                }
            }

            "collection-discover-10" -> {
                // Makes the same decision as discover-4. On the storyList path the collection row
                // is built with isfull true; on the other path the list row uses inner type 1111.
                if (collectionListFromResponse.size == 0) return
                val cltStory = collectionListFromResponse[0]

                if(cltStory?.storyList !=null){
                    logdExt("==dummystorysize" + collectionListFromResponse.size)
                    addCollectionRow(collectionItemList, collectionListFromResponse, mOuterCollectionAssociatedMetadata, collectionName, true)
                }
                else{
                    if (collectionListFromResponse.isNotEmpty())
                        addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1065, collectionName, outerCollectionSlug, null)
                    addCollectionItemList(collectionItemList, collectionListFromResponse, 1111, mOuterCollectionAssociatedMetadata, collectionName, 0.30)
                }
            }
        }

    }

    /**
     * Appends a themed row of outer type 1101 that holds the bundle collections. The "app-home-6"
     * case passes only collections that have stories, with inner type 1102.
     */
    fun addBundleCollectionRow(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        bundleCollectionList: ArrayList<CollectionItem>,
        viewType: Int,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata, collectionName: String?, viewWidthPercentage: Double
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (mOuterCollectionAssociatedMetadata.associatedMetadataTheme.equals("dark")) {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        collectionInnerListBuilder.setCollectionItemList(bundleCollectionList)

        collectionInnerListBuilder.setOuterViewHolderType(1101)
        collectionInnerListBuilder.setInnerViewHolderType(viewType)
        collectionInnerListBuilder.setAssociatedMetadata(mOuterCollectionAssociatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(viewWidthPercentage)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }

    /**
     * Builds the same single row as addHorizontalStoryRow, outer type 1021, but returns it in a
     * new one-element list instead of adding it to a caller's list.
     */
    fun createHorizontalStoryList(
        horizontalStoryList: ArrayList<Story>, viewType: Int,
        associatedMetadata: AssociatedMetadata?,
        collectionName: String?,
        outerCollectionSlug: String,
        collectionItemViewWidthPercentage: Double
    ): ArrayList<CollectionInnerListModel> {
        val collectionItemList: ArrayList<CollectionInnerListModel> = ArrayList()

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        collectionInnerListBuilder.setStoryList(horizontalStoryList)

        collectionInnerListBuilder.setOuterViewHolderType(1021)
        collectionInnerListBuilder.setInnerViewHolderType(viewType)
        collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(collectionItemViewWidthPercentage)
        collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())

        return collectionItemList
    }

    /**
     * Appends one row of outer type 1021 that holds the stories with the given inner type, width
     * fraction and slug. No background color is set, and null metadata is passed through as it is.
     * An empty story list still adds the row.
     */
    fun addHorizontalStoryRow(
        collectionItemList: ArrayList<CollectionInnerListModel>, horizontalStoryList: ArrayList<Story>,
        viewType: Int,
        associatedMetadata: AssociatedMetadata?, collectionName: String?,
        outerCollectionSlug: String,
        collectionItemViewWidthPercentage: Double
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        collectionInnerListBuilder.setStoryList(horizontalStoryList)

        collectionInnerListBuilder.setOuterViewHolderType(1021)
        collectionInnerListBuilder.setInnerViewHolderType(viewType)
        collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(collectionItemViewWidthPercentage)
        collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }


    /**
     * Builds and returns a new row list for one collection, choosing by associatedMetadataLayout.
     * When both metadata and layout exist, the when below picks a case, and any unlisted layout
     * goes to its else branch. Otherwise every slug except "top-magazines" gets
     * addStoryCollectionLayout, and "top-magazines" gets an empty list. The index argument is only
     * passed on to helpers.
     */
    fun prepareLayoutEngine(
        innerCollectionItemModelList: ArrayList<CollectionEntry>,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata?, collectionName: String?,
        outerCollectionSlug: String, collectionMetaData: Metadata, index: Int
    ): ArrayList<CollectionInnerListModel> {

        val collectionItemList: ArrayList<CollectionInnerListModel> = ArrayList()

        val associatedMetadataLayoutType = mOuterCollectionAssociatedMetadata?.associatedMetadataLayout

        logdExt("comming inside homefragment prepareLayoutEngine && associatedMetadataLayout is === $associatedMetadataLayoutType")

        if (mOuterCollectionAssociatedMetadata != null && associatedMetadataLayoutType != null) {
            when (associatedMetadataLayoutType) {

                "series_bundles" -> {
                    // Each entry becomes one bundle row, appended in entry order. An empty entry
                    // list adds nothing.
                    if (innerCollectionItemModelList.isNotEmpty()) {
                        for (model in innerCollectionItemModelList) {
                            addSeriesBundleItem(
                                collectionItemList,
                                NO_INDEX,
                                model.collectionItem,
                                mOuterCollectionAssociatedMetadata,
                                collectionName
                            )
                        }
                    }
                }

                "two-collection-four-story" -> {
                    // A single section header comes first. The loop below then handles each entry
                    // separately.
                    addSectionHeader(
                        collectionItemList, mOuterCollectionAssociatedMetadata,
                        collectionName, outerCollectionSlug
                    )

                    // An entry with a fetched collectionResponse that has items adds up to
                    // associatedMetadataNumberOfStoriesInsideCollectionToShow of its first stories
                    // as type 1033 rows. Example: a limit of 4 and a response with 2 items give 2
                    // rows. A response whose items is null makes the !! throw.
                    innerCollectionItemModelList.forEach {
                        val collectionResponse = it.collectionResponse
                        if (collectionResponse != null && collectionResponse.items?.isNotEmpty()!!) {
                            // The loop runs up to the metadata limit, and the inner check stops at
                            // the item count. A limit of 0 therefore adds no story rows for that
                            // entry.
                            for (i in 0 until mOuterCollectionAssociatedMetadata.associatedMetadataNumberOfStoriesInsideCollectionToShow) {
                                if (i < collectionResponse.items?.size!!) {
                                    val story = collectionResponse.items?.get(i)?.story
                                    // story is null when the item carries none; addStoryItem
                                    // accepts a null story and still adds the row.
                                    addStoryItem(
                                        collectionItemList,
                                        1033,
                                        story,
                                        mOuterCollectionAssociatedMetadata,
                                        collectionName
                                    )
                                }
                            }
                        } else {
                            // Entries without fetched items fall back to one appended
                            // single-collection row built from their own collection item.
                            addSingleCollectionItem(
                                collectionItemList, NO_INDEX,
                                it.collectionItem, mOuterCollectionAssociatedMetadata, collectionName
                            )
                        }

                    }
                }

                "nineteen-stories-one-ad-19s",
                "magazine-card-with-5s",
                "card-with-5s",
                "four-story-half-featured-4s",
                "twelve-stories-one-ad-12s",
                "4S-2C4S-1Ad-1Widget",
                "inverted-four-story-half-featured-4s",
                "gradient-cards-four-story-4s" -> {
                    // All eight of these layouts share one shape, a section header and then one
                    // story row made from the story-typed entries.
                    addStoryCollectionLayout(
                        collectionItemList, innerCollectionItemModelList,
                        mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug,
                        collectionMetaData, index
                    )
                }

                "magazine-subscription-slider-nc" -> {
                    // The row holds the collection item of every entry, whatever its type, with
                    // outer and inner type 1028 and width 0.80.
                    addSectionHeader(
                        collectionItemList, mOuterCollectionAssociatedMetadata,
                        collectionName, outerCollectionSlug
                    )
                    val magazineCollections = ArrayList<CollectionItem>()
                    innerCollectionItemModelList.forEach { magazineCollections.add(it.collectionItem) }
                    addHorizontalCollectionRow(collectionItemList, magazineCollections, 1028, mOuterCollectionAssociatedMetadata, collectionName, 0.80)
                }

                "five-story-one-ad" -> {
                    // isBundle is true only when the first type entry of the collection metadata
                    // is named "bundle". A null type list gives false, and an empty one throws at
                    // get(0).
                    val isBundle = "bundle" == collectionMetaData.type?.get(0)?.name

                    for (i in innerCollectionItemModelList.indices) {
                        // Each entry that has a story becomes a type 1033 row, in entry order.
                        val story = innerCollectionItemModelList[i].collectionItem.story
                        if (story != null) {
                            addStoryItem(
                                collectionItemList,
                                1033,
                                story,
                                mOuterCollectionAssociatedMetadata,
                                collectionName
                            )
                        }
                        else{
                            addStoryCollectionLayout(collectionItemList, innerCollectionItemModelList,mOuterCollectionAssociatedMetadata,collectionName,outerCollectionSlug,collectionMetaData,index)
                        }
                    }

                    // For a non-bundle collection a story list row follows, built from the
                    // story-typed entries. Such an entry with a null story makes the !! throw.
                    if(!isBundle){
                        val innerStoryList = ArrayList<Story?>()
                        innerCollectionItemModelList
                            .filter { it.collectionItem.type?.equals("story") as Boolean }
                            .forEach { innerStoryList.add(it.collectionItem.story) }
                        val horizontList = ArrayList<Story>()
                        innerStoryList.forEach { horizontList.add(it!!) }
                        addStoryList(collectionItemList, horizontList, mOuterCollectionAssociatedMetadata, collectionName)
                    }

                    // This test reads the fragment's collectionInnerList field, not the list being
                    // built, so the first-story header is added only while that field is empty.
                    // The header gets index as its total count. The first entry is then removed
                    // from the caller's list, so the caller sees one entry fewer after this call.
                    if (collectionInnerList.isEmpty() && isBundle && innerCollectionItemModelList.isNotEmpty()) {

                        val collectionResponse =innerCollectionItemModelList[0].deepCopy()
                        if(collectionResponse.collectionItem.story!=null)
                        {addFirstStoryHeader(collectionItemList, collectionResponse.collectionItem.story,collectionMetaData,index, collectionName)
                            innerCollectionItemModelList.removeAt(0)}
                        else{
                            addFirstStoryHeader(collectionItemList, null,collectionMetaData,index, collectionName)
                            innerCollectionItemModelList.removeAt(0)
                        }
                    }


                }

                "five-story-one-ad-one-widget",
                "twelve-stories-one-ad-one-widget-12s",
                "one-carousel-two-stories-one-ad-one-widget-7s" -> {
                    // These three layouts add only a type 1015 story list row of the story-typed
                    // entries, with no header. A story-typed entry with a null story makes the !!
                    // throw.
                    val innerStoryList = ArrayList<Story?>()
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("story") as Boolean }
                        .forEach { innerStoryList.add(it.collectionItem.story) }
                    val horizontList = ArrayList<Story>()
                    innerStoryList.forEach { horizontList.add(it!!) }
                    addStoryList(collectionItemList, horizontList, mOuterCollectionAssociatedMetadata, collectionName)
                }

                "vikatan-tv",
                "four-story-photo-gallery",
                "seven-media-stories-7s" -> {
                    // Same as the group above, but a section header comes first.
                    addSectionHeader(
                        collectionItemList, mOuterCollectionAssociatedMetadata,
                        collectionName, outerCollectionSlug
                    )
                    val innerStoryList = ArrayList<Story?>()
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("story") as Boolean }
                        .forEach { innerStoryList.add(it.collectionItem.story) }
                    val horizontList = ArrayList<Story>()
                    innerStoryList.forEach { horizontList.add(it!!) }
                    addStoryList(collectionItemList, horizontList, mOuterCollectionAssociatedMetadata, collectionName)
                }

                "amoeba-slider-ns",
                "slider-focused-card-ns",
                "three-story-slider-round" -> {
                    // Section header plus a story list row. Here a story-typed entry with a null
                    // story fails at the cast to Story instead of at a !!.
                    addSectionHeader(
                        collectionItemList, mOuterCollectionAssociatedMetadata,
                        collectionName, outerCollectionSlug
                    )
                    val sliderStoryList = ArrayList<Story>()
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("story") as Boolean }
                        .forEach { sliderStoryList.add(it.collectionItem.story as Story) }
                    addStoryList(collectionItemList, sliderStoryList, mOuterCollectionAssociatedMetadata, collectionName)
                }

                "sixteen-story-4c" -> {
                    // Works like two-collection-four-story but adds no outer header. Each inner
                    // collection with items gets its own section header, named and slugged from
                    // that inner collection, just before its first story row. Example: with the
                    // name shown, a limit of 4 and two inner collections of 6 items each give
                    // header, 4 stories, header, 4 stories, 10 rows.
                    innerCollectionItemModelList.forEach {
                        val collectionResponse = it.collectionResponse

                        if (collectionResponse != null && collectionResponse.items?.size!! > 0) {
                            for (i in 0 until mOuterCollectionAssociatedMetadata.associatedMetadataNumberOfStoriesInsideCollectionToShow) {
                                if (i < collectionResponse.items?.size!!) {
                                    val story = collectionResponse.items?.get(i)?.story
                                    if (i == 0)
                                        // The inner collection's slug must be non-null here, or
                                        // the !! throws, even when addSectionHeader would then add
                                        // nothing because the name is hidden.
                                        addSectionHeader(
                                            collectionItemList,
                                            mOuterCollectionAssociatedMetadata,
                                            it.collectionItem.name,
                                            it.collectionItem.slug!!
                                        )

                                    addStoryItem(
                                        collectionItemList,
                                        1033,
                                        story,
                                        mOuterCollectionAssociatedMetadata,
                                        collectionName
                                    )
                                }
                            }
                        } else {
                            addSingleCollectionItem(
                                collectionItemList, NO_INDEX,
                                it.collectionItem, mOuterCollectionAssociatedMetadata, collectionName
                            )
                        }

                    }
                }

                "slider-web-stories-card" -> {
                    // Only entries that carry a story reach the row, whatever their type.
                    addWebStoryCards(
                        collectionItemList, innerCollectionItemModelList,
                        mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug,
                        collectionMetaData, index
                    )
                }

                "main-row-with-bundle-12s-5c-1ad" -> {
                    // item stays null unless some inner collection's first type key is "widget".
                    // Later it is only checked for null, to decide whether to add the placeholder
                    // row.
                    var item: CollectionItem? = null
                    // The collection with exactly this name gets no section header, and k counts
                    // none for it.
                    if (collectionName != "Home Cover Stories") {
                        addSectionHeader(
                            collectionItemList,mOuterCollectionAssociatedMetadata,
                            collectionName,outerCollectionSlug
                        )
                    }

                    // A slider count of 0 in the metadata is read as 5, so such a collection still
                    // gets a five-story slider.
                    var numberOfSliderStoriesToShow = mOuterCollectionAssociatedMetadata.associatedMetadataNumberOfSliderStoriesToShow
                    if (numberOfSliderStoriesToShow == 0) {
                        numberOfSliderStoriesToShow = 5
                    }
                    val bundleList = ArrayList<CollectionItem>()
                    val verticalStoryList = ArrayList<Story>()
                    var trendingColllectionName: String? = null
                    var trendingColllectionStoryList: CollectionResponseNew? = null

                    // Sort the inner collections into bundles, the trending collection and a widget marker
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("collection") as Boolean }
                        .forEach {
                            // Only the first metadata type entry is examined, and the checks run
                            // in order. A name of "bundle" wins over a key of "trending" or
                            // "widget". With several trending collections that have responses, the
                            // last one wins. An empty type list throws at index 0.
                            val collectionType = it.collectionItem.metadata?.type
                            if (collectionType != null) {
                                when {
                                    collectionType[0].name.equals("bundle") -> bundleList.add(it.collectionItem)
                                    collectionType[0].key.equals("trending") -> {
                                        if (it.collectionResponse != null) {
                                            trendingColllectionName = it.collectionItem.name
                                            trendingColllectionStoryList = it.collectionResponse
                                        }
                                    }
                                    collectionType[0].key.equals("widget") -> item = it.collectionItem
                                }
                            }
                        }

                    // Unlike the other cases, null stories are kept in this list. They fail only
                    // later, at the cast to Story.
                    val storyListFromResponse: ArrayList<Story?> = ArrayList()
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("story") as Boolean }
                        .forEach { storyListFromResponse.add(it.collectionItem.story) }


                    // The value is 1 exactly when a section header was added above.
                    // addSectionHeader adds one only when the name is shown, so a hidden name also
                    // gives 0.
                    val showCollectionName = if (mOuterCollectionAssociatedMetadata.associatedMetadataShowCollectionName && collectionName != "Home Cover Stories") 1 else 0

                    val filtStorys = ArrayList<Story>()
                    // The first numberOfSliderStoriesToShow stories, or all of them when there are
                    // fewer, go into the slider row. A null story among them fails at the cast.
                    for (i in 0 until numberOfSliderStoriesToShow) {
                        if (storyListFromResponse.size > i)
                            filtStorys.add(storyListFromResponse[i] as Story)
                    }
                    // The slider row is added even when there are no stories. It sits right after
                    // the header, or first when no header was added.
                    addStoryList(collectionItemList, filtStorys, mOuterCollectionAssociatedMetadata,collectionName)

                    // k tracks how many rows this layout has put in the list so far. It counts one
                    // for the header when one is added, one for the slider row,
                    // then one per story added below the slider. The bundle row is placed with it.
                    var k = showCollectionName + 1
                    // Example: with the header shown, a slider count of 5 and 8 stories, the three
                    // stories after the slider raise k from 2 to 5.
                    for (i in storyListFromResponse.indices) {
                        if(i>=numberOfSliderStoriesToShow){

                            addStoryItem(collectionItemList, 1033, storyListFromResponse[i],mOuterCollectionAssociatedMetadata,collectionName)
                            k++
                        }
                    }

                    // Past four rows, the bundle row goes to fixed position 4 and the trending
                    // block to 6. Continuing the example: the rows are header, slider, s5, s6, s7,
                    // and the bundle row lands at 4, before s7. The list then has six rows, so the
                    // trending block is appended at 6.
                    if(k>4){
                        addCollectionRowAt(4, collectionItemList, bundleList, 1018, mOuterCollectionAssociatedMetadata,collectionName,0.80)
                        if(trendingColllectionStoryList!=null){
                            // Every trending item must carry a story, and the response must have
                            // items, or a !! throws.
                            for (st in 0 until trendingColllectionStoryList!!.items!!.size){
                                if(trendingColllectionStoryList!!.items!!.size>st)
                                    verticalStoryList.add(trendingColllectionStoryList!!.items!!.get(st).story!!)
                            }
                        }
                        if(verticalStoryList.isNotEmpty()){
                            // Trending rows use the trending collection's own name. They are
                            // inserted only when at least one trending story was found.
                            addTrendingStories(collectionItemList,verticalStoryList,6,mOuterCollectionAssociatedMetadata,trendingColllectionName,outerCollectionSlug)
                        }

                    }
                    else {
                        // With k at most 4, the bundle row goes at k, right after the rows counted
                        // so far, and the trending block two slots further on. Example: with the
                        // header shown, slider count 5 and 6 stories, k is 3 and the rows are
                        // header, slider, s5. The bundle row goes at 3, an append, and the
                        // trending position 5 falls back to 4, also an append.
                        addCollectionRowAt(k, collectionItemList, bundleList, 1018, mOuterCollectionAssociatedMetadata,collectionName,0.80)
                        trendingColllectionStoryList?.items?.forEach { verticalStoryList.add(it.story!!) }
                        // Here the trending block is inserted even when it is empty, which adds no
                        // rows.
                        addTrendingStories(collectionItemList,verticalStoryList,k+2,mOuterCollectionAssociatedMetadata,trendingColllectionName,outerCollectionSlug)
                    }

                    // The placeholder is placed after both insertions, at position 5 (4 when the
                    // name is hidden). It is added only when a widget collection was seen and the
                    // list has at least five rows.
                    if (item != null) {
                        addEmptyCollectionPlaceholder(
                            collectionItemList,
                            5,
                            mOuterCollectionAssociatedMetadata,
                            collectionName
                        )
                    }


                }


                "app-discover-1" -> {
                    // One collection list row with inner type 1058, made from the collection-typed
                    // entries; there is no header.
                    val collectionListFromResponse: ArrayList<CollectionItem> = ArrayList()
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("collection") as Boolean }
                        .forEach { collectionListFromResponse.add(it.collectionItem) }

                    addCollectionItemList(
                        collectionItemList,
                        collectionListFromResponse,
                        1058,
                        mOuterCollectionAssociatedMetadata,
                        collectionName,
                        0.30
                    )

                }

                "app-discover-2" -> {
                    // A header with the collection metadata comes first.
                    addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1065, collectionName, outerCollectionSlug, collectionMetaData)
                    val filtereCollections: ArrayList<CollectionItem> = ArrayList()

                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("collection") as Boolean }
                        .forEach {it.collectionItem.takeIf {
                            // Keeps only collections whose first metadata type name is
                            // "explorer-type-6". A null metadata or null type list skips the
                            // collection; an empty type list throws at get(0).
                            it.metadata?.type?.get(0)?.name=="explorer-type-6" }?.let { _ ->
                            filtereCollections.add(it.collectionItem)
                        } }


                    addCollectionItemList(collectionItemList, filtereCollections, 1059, mOuterCollectionAssociatedMetadata, collectionName, 0.30)

                }

                "app-discover-3" -> {
                    // A header, then one horizontal story row with inner type 1060 of all
                    // story-typed entries. Each of those entries must hold a story, or the !!
                    // throws.
                    addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1065, collectionName, outerCollectionSlug, collectionMetaData)

                    val storyListFromResponse: ArrayList<Story> = ArrayList()
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("story") as Boolean }
                        .forEach {
                            storyListFromResponse.add(it.collectionItem.story!!)
                        }
                    addHorizontalStoryRow(
                        collectionItemList,
                        storyListFromResponse,
                        1060,
                        mOuterCollectionAssociatedMetadata,
                        collectionName,
                        outerCollectionSlug,
                        0.30
                    )
                }

                "app-discover-4" -> {
                    // Same as app-discover-3 but keeps only the first seven stories and uses inner
                    // type 1038. Example: ten story entries give a row of seven.
                    addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1065, collectionName, outerCollectionSlug, collectionMetaData)

                    val storyListFromResponse: ArrayList<Story> = ArrayList()
                    var count: Int = 0
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("story") as Boolean }
                        .forEach {
                            if (count<7) {
                                storyListFromResponse.add(it.collectionItem.story!!)
                                count++
                            }
                        }
                    addHorizontalStoryRow(
                        collectionItemList,
                        storyListFromResponse,
                        1038,
                        mOuterCollectionAssociatedMetadata,
                        collectionName,
                        outerCollectionSlug,
                        0.30
                    )
                }

                "app-discover-5" -> {
                    // Only entries typed exactly "web" go into the row. The row is added even when
                    // none match.
                    val webCollections: ArrayList<CollectionItem> = ArrayList()

                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("web") as Boolean }
                        .forEach { webCollections.add(it.collectionItem)}

                    addWebCollectionRow(collectionItemList, webCollections, 1078, mOuterCollectionAssociatedMetadata, collectionName, 0.30)
                }

                "app-discover-6" -> {
                    // A header, then one type 1061 row per story, then a collection list row that
                    // also uses inner type 1061. The collection row comes after the stories and is
                    // added even when there are no collections.
                    addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1065, collectionName, outerCollectionSlug, collectionMetaData)

                    val storyListFromResponse: ArrayList<Story> = ArrayList()
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("story") as Boolean }
                        .forEach {  storyListFromResponse.add(it.collectionItem.story!!) }
                    for (i in storyListFromResponse.indices) {
                        addStoryItem(collectionItemList, 1061, storyListFromResponse[i], mOuterCollectionAssociatedMetadata, collectionName)
                    }

                    val filtereCollections: ArrayList<CollectionItem> = ArrayList()
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("collection") as Boolean }
                        .forEach {filtereCollections.add(it.collectionItem)}
                    addCollectionItemList(collectionItemList, filtereCollections, 1061, mOuterCollectionAssociatedMetadata, collectionName, 0.30)
                }

                "app-discover-7" -> {
                }
                "app-home-1" -> {
                    // One horizontal row without a summary, holding all story-typed entries. Each
                    // must hold a story.
                    val storyListFromResponse: ArrayList<Story> = ArrayList()
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("story") as Boolean }
                        .forEach {storyListFromResponse.add(it.collectionItem.story!!)  }
                    addHorizontalStoryRowNoSummary(collectionItemList, storyListFromResponse, mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug, 0.30)
                }
                "app-home-2" -> {
                    // summary ends up as the last non-empty summary among the story entries, so a
                    // later entry's summary replaces an earlier one.
                    val storyListFromResponse: ArrayList<Story> = ArrayList()
                    var summary = ""
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("story") as Boolean }
                        .forEach {
                            storyListFromResponse.add(it.collectionItem.story!!)
                            if (!it.collectionItem.summary.isNullOrEmpty()) {
                                summary = it.collectionItem.summary.toString()
                            }
                        }
                    // With no stories there is no row and no cache write. Otherwise the stories
                    // pass through filterStoriesBySection first, so the row and the
                    // CollectionNavigation cache that addStorySummaryRow writes both hold that
                    // subset.
                    if(storyListFromResponse.isNotEmpty()) {
                        addStorySummaryRow(
                            collectionItemList,
                            filterStoriesBySection(storyListFromResponse),
                            mOuterCollectionAssociatedMetadata,
                            collectionName,
                            outerCollectionSlug,
                            0.30,
                            summary
                        )
                    }
                }
                "app-home-3" -> {
                    val storyListFromResponse: ArrayList<Story> = ArrayList()
                    var summary = ""
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("story") as Boolean }
                        .forEach {
                            storyListFromResponse.add(it.collectionItem.story!!)
                            if (!it.collectionItem.summary.isNullOrEmpty()) {
                                summary = it.collectionItem.summary.toString()
                            }
                        }
                    // Unlike app-home-2, this uses the full unfiltered list and adds the row even
                    // with no stories. A shuffled copy then goes to StoryNavigation, which
                    // requires a non-null collectionName.
                    addStorySummaryRowWithNav(
                        collectionItemList,
                        storyListFromResponse,
                        mOuterCollectionAssociatedMetadata,
                        collectionName,
                        outerCollectionSlug,
                        0.30,
                        summary
                    )
                }
                "app-home-4" -> {
                    val storyListFromResponse: ArrayList<Story> = ArrayList()
                    var summary = ""
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("story") as Boolean }
                        .forEach {
                            storyListFromResponse.add(it.collectionItem.story!!)
                            if (!it.collectionItem.summary.isNullOrEmpty()) {
                                summary = it.collectionItem.summary.toString()
                            }
                        }
                    // Horizontal summary row with no filtering and no cache write.
                    addStorySummaryRowHorizontal(
                        collectionItemList,
                        storyListFromResponse,
                        mOuterCollectionAssociatedMetadata,
                        collectionName,
                        outerCollectionSlug,
                        0.30,
                        summary
                    )
                }
                "app-home-5" -> {
                    if(mOuterCollectionAssociatedMetadata.associatedMetadataLayout==null || (mOuterCollectionAssociatedMetadata.associatedMetadataLayout!=null && mOuterCollectionAssociatedMetadata.associatedMetadataLayout== "app-home-5")) {
                        // Collection-typed entries are narrowed to the selected menu entries and
                        // shown as a carousel. With no collection entries, nothing is added.
                        val filtereCollections: ArrayList<CollectionItem> = ArrayList()
                        innerCollectionItemModelList
                            .filter { it.collectionItem.type?.equals("collection") as Boolean }
                            .forEach {filtereCollections.add(it.collectionItem) }

                        if(filtereCollections.isNotEmpty())
                            addCollectionCarousel(collectionItemList, filterCollectionItemsByMenu(filtereCollections), 1088, mOuterCollectionAssociatedMetadata, collectionName, 0.30)
                    }
                }
                "app-home-6" -> {
                    if(mOuterCollectionAssociatedMetadata.associatedMetadataLayout!=null && (mOuterCollectionAssociatedMetadata.associatedMetadataLayout==null || mOuterCollectionAssociatedMetadata.associatedMetadataLayout!= "app-home-6")) return collectionItemList
                    val filtereCollections: ArrayList<CollectionItem> = ArrayList()
                    innerCollectionItemModelList
                        .filter { it.collectionItem.type?.equals("collection") as Boolean }
                        .forEach {
                            // Only collections with a non-empty storyList go into the bundle row,
                            // and a null storyList makes the !! throw. The row is added even when
                            // no collection qualifies.
                            if((it.collectionItem.storyList?.size!!>0))
                                filtereCollections.add(it.collectionItem)
                        }
                    addBundleCollectionRow(collectionItemList, filtereCollections, 1102, mOuterCollectionAssociatedMetadata, collectionName, 0.30)
                }
                else -> {
                    // For unlisted layouts, "three-story-autoslider-3s" gets a section header and
                    // a story list row. Any other value falls back to the header and story row of
                    // addStoryCollectionLayout.
                    if (mOuterCollectionAssociatedMetadata.associatedMetadataLayout != null && mOuterCollectionAssociatedMetadata.associatedMetadataLayout == "three-story-autoslider-3s") {
                        addSectionHeader(
                            collectionItemList, mOuterCollectionAssociatedMetadata,
                            collectionName, outerCollectionSlug
                        )
                        val innerStoryList = ArrayList<Story?>()
                        innerCollectionItemModelList
                            .filter { it.collectionItem.type?.equals("story") as Boolean }
                            .forEach { innerStoryList.add(it.collectionItem.story) }
                        val horizontList = ArrayList<Story>()
                        innerStoryList.forEach { horizontList.add(it!!) }
                        addStoryList(collectionItemList, horizontList, mOuterCollectionAssociatedMetadata, collectionName)
                    } else {
                        addStoryCollectionLayout(
                            collectionItemList, innerCollectionItemModelList,
                            mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug,
                            collectionMetaData, index
                        )
                    }
                }
            }
        } else if (mOuterCollectionAssociatedMetadata?.associatedMetadataLayout != null && mOuterCollectionAssociatedMetadata.associatedMetadataLayout == "three-story-autoslider-3s") {
            addSectionHeader(
                collectionItemList, mOuterCollectionAssociatedMetadata,
                collectionName, outerCollectionSlug
            )
            val innerStoryList = ArrayList<Story?>()
            innerCollectionItemModelList
                .filter { it.collectionItem.type?.equals("story") as Boolean }
                .forEach { innerStoryList.add(it.collectionItem.story) }
            val horizontList = ArrayList<Story>()
            innerStoryList.forEach { horizontList.add(it!!) }
            addStoryList(collectionItemList, horizontList, mOuterCollectionAssociatedMetadata, collectionName)
        } else if (outerCollectionSlug != "top-magazines") {
            // With null metadata this gives only a plain header, because addStoryCollectionLayout
            // adds its story row only for non-null metadata.
            addStoryCollectionLayout(
                collectionItemList, innerCollectionItemModelList,
                mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug,
                collectionMetaData, index
            )
        }

        return collectionItemList
    }

    /**
     * Returns a new row list for the app-discover layouts only. Its first six cases build the same
     * rows as the same-named cases in prepareLayoutEngine. Any other layout, or missing metadata
     * or layout, returns an empty list.
     */
    fun prepareVipLayout(
        innerCollectionItemModelList: ArrayList<CollectionEntry>,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata?, collectionName: String?,
        outerCollectionSlug: String, collectionMetaData: Metadata, index: Int
    ): ArrayList<CollectionInnerListModel> {

        val collectionItemList: ArrayList<CollectionInnerListModel> = ArrayList()

        val associatedMetadataLayoutType = mOuterCollectionAssociatedMetadata?.associatedMetadataLayout

        logdExt("comming inside homefragment prepareLayoutEngine && associatedMetadataLayout is vip === $associatedMetadataLayoutType")

        if (mOuterCollectionAssociatedMetadata != null && associatedMetadataLayoutType != null) when (associatedMetadataLayoutType) {
            "app-discover-1" -> {
                val collectionListFromResponse: ArrayList<CollectionItem> = ArrayList()
                innerCollectionItemModelList
                    .filter { it.collectionItem.type?.equals("collection") as Boolean }
                    .forEach { collectionListFromResponse.add(it.collectionItem) }

                addCollectionItemList(
                    collectionItemList,
                    collectionListFromResponse,
                    1058,
                    mOuterCollectionAssociatedMetadata,
                    collectionName,
                    0.30
                )

            }
            "app-discover-2" -> {
                addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1065, collectionName, outerCollectionSlug, collectionMetaData)
                val filtereCollections: ArrayList<CollectionItem> = ArrayList()

                innerCollectionItemModelList
                    .filter { it.collectionItem.type?.equals("collection") as Boolean }
                    .forEach {it.collectionItem.takeIf {
                        it.metadata?.type?.get(0)?.name=="explorer-type-6" }?.let { _ ->
                        filtereCollections.add(it.collectionItem)
                    } }


                addCollectionItemList(collectionItemList, filtereCollections, 1059, mOuterCollectionAssociatedMetadata, collectionName, 0.30)

            }

            "app-discover-3" -> {
                addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1065, collectionName, outerCollectionSlug, collectionMetaData)

                val storyListFromResponse: ArrayList<Story> = ArrayList()
                innerCollectionItemModelList
                    .filter { it.collectionItem.type?.equals("story") as Boolean }
                    .forEach {
                        storyListFromResponse.add(it.collectionItem.story!!)
                    }
                addHorizontalStoryRow(
                    collectionItemList,
                    storyListFromResponse,
                    1060,
                    mOuterCollectionAssociatedMetadata,
                    collectionName,
                    outerCollectionSlug,
                    0.30
                )
            }

            "app-discover-4" -> {
                addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1065, collectionName, outerCollectionSlug, collectionMetaData)

                val storyListFromResponse: ArrayList<Story> = ArrayList()
                var count: Int = 0
                innerCollectionItemModelList
                    .filter { it.collectionItem.type?.equals("story") as Boolean }
                    .forEach {
                        if (count<7) {
                            storyListFromResponse.add(it.collectionItem.story!!)
                            count++
                        }
                    }
                addHorizontalStoryRow(
                    collectionItemList,
                    storyListFromResponse,
                    1038,
                    mOuterCollectionAssociatedMetadata,
                    collectionName,
                    outerCollectionSlug,
                    0.30
                )
            }

            "app-discover-5" -> {
                val webCollections: ArrayList<CollectionItem> = ArrayList()

                innerCollectionItemModelList
                    .filter { it.collectionItem.type?.equals("web") as Boolean }
                    .forEach { webCollections.add(it.collectionItem)}

                addWebCollectionRow(collectionItemList, webCollections, 1078, mOuterCollectionAssociatedMetadata, collectionName, 0.30)
            }

            "app-discover-6" -> {
                addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1065, collectionName, outerCollectionSlug, collectionMetaData)

                val storyListFromResponse: ArrayList<Story> = ArrayList()
                innerCollectionItemModelList
                    .filter { it.collectionItem.type?.equals("story") as Boolean }
                    .forEach {  storyListFromResponse.add(it.collectionItem.story!!) }
                for (i in storyListFromResponse.indices) {
                    addStoryItem(collectionItemList, 1061, storyListFromResponse[i], mOuterCollectionAssociatedMetadata, collectionName)
                }

                val filtereCollections: ArrayList<CollectionItem> = ArrayList()
                innerCollectionItemModelList
                    .filter { it.collectionItem.type?.equals("collection") as Boolean }
                    .forEach {filtereCollections.add(it.collectionItem)}
                addCollectionItemList(collectionItemList, filtereCollections, 1061, mOuterCollectionAssociatedMetadata, collectionName, 0.30)
            }


            "app-discover-7" -> {
                // prepareLayoutEngine adds nothing for this layout. Here it adds a header and a
                // collection list row with inner type 1111, holding the collections whose first
                // metadata type name is "explorer-type-11".
                addCollectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, 1065, collectionName, outerCollectionSlug, collectionMetaData)

                val filtereCollections: ArrayList<CollectionItem> = ArrayList()

                innerCollectionItemModelList
                    .filter { it.collectionItem.type?.equals("collection") as Boolean }
                    .forEach { it.collectionItem.takeIf {it.metadata?.type?.get(0)?.name== "explorer-type-11" }?.let { _ ->
                        filtereCollections.add(it.collectionItem)
                    } }


                addCollectionItemList(collectionItemList, filtereCollections, 1111, mOuterCollectionAssociatedMetadata, collectionName, 0.30)

            }
            else -> {
            }
        }

        return collectionItemList
    }


    /**
     * Appends one themed row of the given outer type for a single story, which may be null. The
     * theme test uses Kotlin's nullable String equals, so null metadata counts as not dark and
     * gets the off-white color. Metadata and collection name are set only when they are non-null.
     */
    fun addStoryItem(
        collectionItemList: ArrayList<CollectionInnerListModel>, viewType: Int,
        story: Story?,
        associatedMetadata: AssociatedMetadata?, collectionName: String?
    ) {
        val storyListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (associatedMetadata?.associatedMetadataTheme.equals("dark")) {
            storyListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            storyListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        storyListBuilder.setStory(story).setOuterViewHolderType(viewType)
        if (associatedMetadata != null) {
            storyListBuilder.setAssociatedMetadata(associatedMetadata)
        }

        if (collectionName != null)
            storyListBuilder.setOuterCollectionName(collectionName)

        collectionItemList.add(storyListBuilder.buildCollectionInnerListModel())

    }

    /**
     * Appends two rows. The first is a header of outer type 1050, titled from a string resource
     * and always off-white. The second is a themed row of outer type 1022 that holds every entry's
     * collection item, whatever its type. requireContext throws when the fragment is not attached.
     */
    fun addFromVikatanHeader(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        innerCollectionItemModelList: ArrayList<CollectionEntry>, viewType: Int,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata, collectionName: String?,
        viewWidthPercentage: Double
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        collectionInnerListBuilder.setRecyclerViewColor(
            ContextCompat.getColor(
                activity as Context,
                R.color.off_white_bg_color
            )
        )
        collectionInnerListBuilder.setOuterViewHolderType(1050)
        collectionInnerListBuilder.setAssociatedMetadata(mOuterCollectionAssociatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(requireContext().getString(
            R.string.from_vikatan
        ))
        collectionInnerListBuilder.setOuterCollectionSlug("")
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())


        val collectionInnerListBuilder1: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (mOuterCollectionAssociatedMetadata.associatedMetadataTheme.equals("dark")) {
            collectionInnerListBuilder1.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            collectionInnerListBuilder1.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }

        val collectionitemList = ArrayList<CollectionItem>()
        innerCollectionItemModelList.forEach { collectionitemList.add(it.collectionItem) }

        collectionInnerListBuilder1.setCollectionItemList(collectionitemList)
        collectionInnerListBuilder1.setOuterViewHolderType(1022)
        collectionInnerListBuilder1.setInnerViewHolderType(viewType)
        collectionInnerListBuilder1.setAssociatedMetadata(mOuterCollectionAssociatedMetadata)
        collectionInnerListBuilder1.setOuterCollectionName(collectionName)
        collectionInnerListBuilder1.setViewWidthPercentage(viewWidthPercentage)
        collectionItemList.add(collectionInnerListBuilder1.buildCollectionInnerListModel())
    }

    /**
     * Appends a row of outer type 1093 with the stories and summary. It then stores a shuffled
     * copy of the stories, with the slug, name, summary and metadata, in CollectionNavigation.
     * collectionName and associatedMetadata must be non-null there, or the !! throws after the row
     * has already been added.
     */
    fun addStorySummaryRow(
        collectionItemList: ArrayList<CollectionInnerListModel>, horizontalStoryList: ArrayList<Story>,
        associatedMetadata: AssociatedMetadata?, collectionName: String?,
        outerCollectionSlug: String,
        collectionItemViewWidthPercentage: Double,
        summary: String
    ) {
        logdExt("====== Story collection outercollection name === " + collectionName)
        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        collectionInnerListBuilder.setStoryList(horizontalStoryList)

        collectionInnerListBuilder.setOuterViewHolderType(1093)
        collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(collectionItemViewWidthPercentage)
        collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
        collectionInnerListBuilder.setSummary(summary)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())

        saveCollectionStoryListToCache(horizontalStoryList, outerCollectionSlug, collectionName!!,summary,associatedMetadata!!)
    }

    /**
     * Appends a themed row of outer type 1007 that holds one story, which may be null, with a
     * width fraction.
     */
    fun addStoryRowSingle(
        collectionItemList: ArrayList<CollectionInnerListModel>, story: Story?,
        collectionItemViewWidthPercentage: Double,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata, collectionName: String?
    ) {
        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (mOuterCollectionAssociatedMetadata.associatedMetadataTheme.equals("dark")) {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        collectionInnerListBuilder.setStory(story)

        collectionInnerListBuilder.setOuterViewHolderType(1007)
        collectionInnerListBuilder.setAssociatedMetadata(mOuterCollectionAssociatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(collectionItemViewWidthPercentage)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())

    }

    /**
     * Sets the same fields as addStorySummaryRow with outer type 1097, but caches nothing. Null
     * name and metadata are therefore allowed.
     */
    fun addStorySummaryRowHorizontal(
        collectionItemList: ArrayList<CollectionInnerListModel>, horizontalStoryList: ArrayList<Story>,
        associatedMetadata: AssociatedMetadata?, collectionName: String?,
        outerCollectionSlug: String,
        collectionItemViewWidthPercentage: Double,
        summary: String
    ) {
        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        collectionInnerListBuilder.setStoryList(horizontalStoryList)

        collectionInnerListBuilder.setOuterViewHolderType(1097)
        collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(collectionItemViewWidthPercentage)
        collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
        collectionInnerListBuilder.setSummary(summary)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }

    /**
     * Same as addStoryItem, plus the outer collection id, which is set on every call.
     */
    fun addStoryItemWithCollectionId(
        collectionItemList: ArrayList<CollectionInnerListModel>, viewType: Int,
        story: Story?,
        associatedMetadata: AssociatedMetadata?, collectionName: String?, collectionId: String
    ) {
        val storyListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (associatedMetadata?.associatedMetadataTheme.equals("dark")) {
            storyListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            storyListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        storyListBuilder.setStory(story).setOuterViewHolderType(viewType)
        if (associatedMetadata != null) {
            storyListBuilder.setAssociatedMetadata(associatedMetadata)
        }

        if (collectionName != null)
            storyListBuilder.setOuterCollectionName(collectionName)

        storyListBuilder.setOuterCollectionId(collectionId)
        collectionItemList.add(storyListBuilder.buildCollectionInnerListModel())
    }

    /**
     * Works like addHorizontalStoryRow with outer type 1082, but sets no inner view type.
     */
    fun addHorizontalStoryRowNoSummary(
        collectionItemList: ArrayList<CollectionInnerListModel>, horizontalStoryList: ArrayList<Story>,
        associatedMetadata: AssociatedMetadata?, collectionName: String?,
        outerCollectionSlug: String, collectionItemViewWidthPercentage: Double
    ) {
        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        collectionInnerListBuilder.setStoryList(horizontalStoryList)

        collectionInnerListBuilder.setOuterViewHolderType(1082)
        collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(collectionItemViewWidthPercentage)
        collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }

    /**
     * Returns a new list with one horizontal story row, inner type 1048 and width 0.75. The row
     * holds every entry's story except the one whose id equals currentStoryId, and entries without
     * a story are skipped. Example: ids a, b, c with current b give a row of a and c. The row is
     * added even when nothing remains.
     */
    fun createCurrentStoryRecommendations(
        innerCollectionItemModelList: ArrayList<CollectionEntry>,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata?, collectionName: String?,
        outerCollectionSlug: String, collectionMetaData: Metadata, index: Int, currentStoryId: String
    ): ArrayList<CollectionInnerListModel> {
        val collectionItemList: ArrayList<CollectionInnerListModel> = ArrayList()
        val innerStoryList = ArrayList<Story>()

        for (i in innerCollectionItemModelList.indices) {
            if(innerCollectionItemModelList[i].collectionItem.story!=null && innerCollectionItemModelList[i].collectionItem.story!=null){
                if (currentStoryId!= innerCollectionItemModelList[i].collectionItem.story?.id){
                    val story = innerCollectionItemModelList[i].collectionItem.story
                    innerStoryList.add(story!!)
                }
            }
        }
        addHorizontalStoryRow(
            collectionItemList,
            innerStoryList,
            1048,
            mOuterCollectionAssociatedMetadata,
            collectionName,
            outerCollectionSlug,
            0.75
        )

        return collectionItemList
    }

    /**
     * Returns a new list with one row of outer type 1046 and inner type 1039, holding every entry
     * that has a story, in entry order.
     */
    fun createStoryRecommendations(
        innerCollectionItemModelList: ArrayList<CollectionEntry>,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata?, collectionName: String?,
        outerCollectionSlug: String, collectionMetaData: Metadata, index: Int
    ): ArrayList<CollectionInnerListModel> {
        val collectionItemList: ArrayList<CollectionInnerListModel> = ArrayList()
        val innerStoryList = ArrayList<Story>()

        for (i in innerCollectionItemModelList.indices) {
            if(innerCollectionItemModelList[i].collectionItem.story!=null && innerCollectionItemModelList[i].collectionItem.story!=null){
                val story = innerCollectionItemModelList[i].collectionItem.story
                innerStoryList.add(story!!)
            }
        }
        addStoryRowWithCount(
            collectionItemList,
            innerStoryList,
            1039,
            mOuterCollectionAssociatedMetadata,
            collectionName,
            outerCollectionSlug,
            0.75
        )

        return collectionItemList
    }

    /**
     * Header with the fixed outer type 1040 and the same three cases as addSectionHeader. Metadata
     * that shows the name gives a themed header, metadata that hides it gives no header, and null
     * metadata gives a plain off-white one.
     */
    fun addCollectionHeaderWithOuter(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        associatedMetadata: AssociatedMetadata?, collectionName: String?,
        outerCollectionSlug: String
    ) {
        if (associatedMetadata != null) {
            if (associatedMetadata.associatedMetadataShowCollectionName) {

                val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
                    CollectionInnerListModel.CollectionInnerListBuilder()
                if (associatedMetadata.associatedMetadataTheme.equals("dark")) {
                    collectionInnerListBuilder.setRecyclerViewColor(
                        ContextCompat.getColor(
                            activity as Context,
                            R.color.colorAccent
                        )
                    )
                } else {
                    collectionInnerListBuilder.setRecyclerViewColor(
                        ContextCompat.getColor(
                            activity as Context,
                            R.color.off_white_bg_color
                        )
                    )
                }
                collectionInnerListBuilder.setOuterViewHolderType(1040)

                collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
                collectionInnerListBuilder.setOuterCollectionName(collectionName)
                collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
                collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
            }
        } else {
            val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
                CollectionInnerListModel.CollectionInnerListBuilder()
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
            collectionInnerListBuilder.setOuterViewHolderType(1040)
            collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
            collectionInnerListBuilder.setOuterCollectionName(collectionName)
            collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
            collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())

        }
    }

    /**
     * Appends a row of outer type 1046 with the caller's inner type and width. No background color
     * is set.
     */
    fun addStoryRowWithCount(
        collectionItemList: ArrayList<CollectionInnerListModel>, horizontalStoryList: ArrayList<Story>,
        viewType: Int,
        associatedMetadata: AssociatedMetadata?, collectionName: String?,
        outerCollectionSlug: String,
        collectionItemViewWidthPercentage: Double
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        collectionInnerListBuilder.setStoryList(horizontalStoryList)

        collectionInnerListBuilder.setOuterViewHolderType(1046)

        collectionInnerListBuilder.setInnerViewHolderType(viewType)
        collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(collectionItemViewWidthPercentage)
        collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }

    /**
     * Returns a new list. When the first entry has a story, that story leads as a type 1038 row
     * after a type 1040 header. Every later entry with a story goes into one horizontal row with
     * inner type 1039 and width 0.75, which is added even when empty. Example: four story entries
     * give header, lead story, and a row of three.
     */
    fun createStoryListLayout(
        innerCollectionItemModelList: ArrayList<CollectionEntry>,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata?, collectionName: String?,
        outerCollectionSlug: String, collectionMetaData: Metadata, index: Int
    ): ArrayList<CollectionInnerListModel> {
        val collectionItemList: ArrayList<CollectionInnerListModel> = ArrayList()
        val innerStoryList = ArrayList<Story>()

        for (i in innerCollectionItemModelList.indices) {
            val story = innerCollectionItemModelList[i].collectionItem.story
            if (story != null) {
                // The lead depends on position 0 only. If the first entry has no story, the list
                // has no header or lead row, and the later stories still fill the row.
                if (i == 0) {
                    addCollectionHeaderWithOuter(collectionItemList,mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug)
                    addStoryItemWithSlug(collectionItemList, 1038, story, mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug)
                } else if(innerCollectionItemModelList[i].collectionItem.story!=null){
                    val story = innerCollectionItemModelList[i].collectionItem.story
                    innerStoryList.add(story!!)
                }
            }
        }
        addHorizontalStoryRow(collectionItemList,innerStoryList,1039,mOuterCollectionAssociatedMetadata,collectionName,outerCollectionSlug,0.75)

        return collectionItemList
    }

    /**
     * Same as addStoryItem, and it also sets the slug when the slug is non-null.
     */
    fun addStoryItemWithSlug(
        collectionItemList: ArrayList<CollectionInnerListModel>, viewType: Int,
        story: Story?,
        associatedMetadata: AssociatedMetadata?, collectionName: String?, collectionSlug: String?
    ) {
        val storyListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (associatedMetadata?.associatedMetadataTheme.equals("dark")) {
            storyListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            storyListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        storyListBuilder.setStory(story).setOuterViewHolderType(viewType)
        if (associatedMetadata != null) {
            storyListBuilder.setAssociatedMetadata(associatedMetadata)
        }

        if (collectionName != null)
            storyListBuilder.setOuterCollectionName(collectionName)
        if (collectionSlug != null)
            storyListBuilder.setOuterCollectionSlug(collectionSlug)

        collectionItemList.add(storyListBuilder.buildCollectionInnerListModel())

    }

    /**
     * Appends a row of outer type 1095 with the stories and summary, then a shuffled copy goes to
     * StoryNavigation through saveStoryListToCache. Null collectionName or metadata throws at the
     * !! after the row has been added.
     */
    fun addStorySummaryRowWithNav(
        collectionItemList: ArrayList<CollectionInnerListModel>, horizontalStoryList: ArrayList<Story>,
        associatedMetadata: AssociatedMetadata?, collectionName: String?,
        outerCollectionSlug: String,
        collectionItemViewWidthPercentage: Double,
        summary: String
    ) {
        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        collectionInnerListBuilder.setStoryList(horizontalStoryList)

        collectionInnerListBuilder.setOuterViewHolderType(1095)
        collectionInnerListBuilder.setAssociatedMetadata(associatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(collectionItemViewWidthPercentage)
        collectionInnerListBuilder.setOuterCollectionSlug(outerCollectionSlug)
        collectionInnerListBuilder.setSummary(summary)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())

        saveStoryListToCache(
            horizontalStoryList,
            outerCollectionSlug,
            collectionName!!,
            summary,
            associatedMetadata!!
        )

    }

    fun addWebStoryCards(collectionItemList: ArrayList<CollectionInnerListModel>, innerCollectionItemModelList: ArrayList<CollectionEntry>, mOuterCollectionAssociatedMetadata: AssociatedMetadata?, collectionName: String?,
                         outerCollectionSlug: String, collectionMetaData: Metadata, index: Int) {

        // A section header comes first, then one horizontal row with inner type 1037 and width
        // 0.75 of every entry that has a story.
        addSectionHeader(collectionItemList, mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug)

        val storyList: ArrayList<Story> = ArrayList()
        for (i in innerCollectionItemModelList.indices){
            if(innerCollectionItemModelList[i].collectionItem.story !=null) {
                val itemStory = innerCollectionItemModelList[i].collectionItem.story
                storyList.add(itemStory!!)
            }
        }
        addHorizontalStoryRow(collectionItemList, storyList, 1037, mOuterCollectionAssociatedMetadata, collectionName, outerCollectionSlug, 0.75)
    }

    /**
     * Appends a themed row of outer type 1055 that holds the collection item of every entry,
     * whatever its type.
     */
    fun addCollectionItemListInner(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        innerCollectionItemModelList: ArrayList<CollectionEntry>, viewType: Int,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata, collectionName: String?,
        viewWidthPercentage: Double
    ) {

        val collectionInnerListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (mOuterCollectionAssociatedMetadata.associatedMetadataTheme.equals("dark")) {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            collectionInnerListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }

        val collectionitemList = ArrayList<CollectionItem>()
        innerCollectionItemModelList.forEach { collectionitemList.add(it.collectionItem) }

        collectionInnerListBuilder.setCollectionItemList(collectionitemList)
        collectionInnerListBuilder.setOuterViewHolderType(1055)

        collectionInnerListBuilder.setInnerViewHolderType(viewType)
        collectionInnerListBuilder.setAssociatedMetadata(mOuterCollectionAssociatedMetadata)
        collectionInnerListBuilder.setOuterCollectionName(collectionName)
        collectionInnerListBuilder.setViewWidthPercentage(viewWidthPercentage)
        collectionItemList.add(collectionInnerListBuilder.buildCollectionInnerListModel())
    }

    /**
     * Pushes a new shuffled copy of the stories onto StoryNavigation.storyStack, so each call adds
     * a stack entry rather than replacing the top one. It overwrites the other four
     * StoryNavigation fields; the summary is stored in seriesSlug.
     */
    fun saveStoryListToCache(
        storyList: ArrayList<Story>, slug: String, outerCollectionName: String, infoSummary:String,
        associateMetadata: AssociatedMetadata
    ) {
        // shuffled(Random()) returns a new list in random order and leaves the caller's list
        // untouched.
        StoryNavigation.storyStack.push(storyList.shuffled(Random()) as ArrayList<Story>)
        StoryNavigation.episodeSlug = slug
        StoryNavigation.seriesSlug = infoSummary
        StoryNavigation.episodeTitle = outerCollectionName
        StoryNavigation.collectionMetadata = associateMetadata;
    }

    /**
     * Does the same for CollectionNavigation: it pushes a shuffled copy and stores the slug, name
     * and metadata, with the summary going into storyTitle.
     */
    fun saveCollectionStoryListToCache(
        storyList: ArrayList<Story>,
        slug: String,
        outerCollectionName: String,
        infoSummary:String,
        associateMetadata: AssociatedMetadata
    ) {
        CollectionNavigation.storyStack.push(storyList.shuffled() as ArrayList<Story>)
        CollectionNavigation.collectionSlug = slug
        CollectionNavigation.storyTitle = infoSummary;
        CollectionNavigation.collectionTitle = outerCollectionName
        CollectionNavigation.collectionMetadata = associateMetadata;
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes the result changes
     * collectionInnerList.
     */
    protected fun getCollectionInnerList(): ArrayList<CollectionInnerListModel> {
        return collectionInnerList
    }

    /**
     * Same as addStoryItem, with collectionSlugOrId stored as the slug when it is non-null.
     */
    fun addStoryItemWithTitle(
        collectionItemList: ArrayList<CollectionInnerListModel>, viewType: Int,
        story: Story?,
        associatedMetadata: AssociatedMetadata?, collectionName: String?, collectionTitle:String?, collectionSlugOrId:String?
    ) {
        val storyListBuilder: CollectionInnerListModel.CollectionInnerListBuilder =
            CollectionInnerListModel.CollectionInnerListBuilder()
        if (associatedMetadata?.associatedMetadataTheme.equals("dark")) {
            storyListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.colorAccent
                )
            )
        } else {
            storyListBuilder.setRecyclerViewColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.off_white_bg_color
                )
            )
        }
        storyListBuilder.setStory(story).setOuterViewHolderType(viewType)
        if (associatedMetadata != null) {
            storyListBuilder.setAssociatedMetadata(associatedMetadata)
        }

        if (collectionName != null)
            storyListBuilder.setOuterCollectionName(collectionName)

        if (collectionSlugOrId != null)
            storyListBuilder.setOuterCollectionSlug(collectionSlugOrId)

        collectionItemList.add(storyListBuilder.buildCollectionInnerListModel())
    }
}
