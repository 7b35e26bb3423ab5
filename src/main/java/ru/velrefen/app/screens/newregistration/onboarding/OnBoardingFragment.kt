/*
 * Shows one onboarding page. It inflates the page layout, sets the label and description text, and
 * loads the image with Glide, all from resource ids stored in the fragment arguments. Pages are
 * meant to be created through newInstance, so the ids live in the arguments Bundle and are kept
 * when the fragment is recreated.
 */
package ru.velrefen.app.screens.newregistration.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import ru.velrefen.R

class OnBoardingFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_demonstration, container, false)

        val label = rootView.findViewById<TextView>(R.id.demonstration_label)
        val desc = rootView.findViewById<TextView>(R.id.demonstration_desc)
        val image = rootView.findViewById<AppCompatImageView>(R.id.demonstration_image)

        // getInt returns 0 when a key is missing, so the !! fails only when arguments is null,
        // that is, when the fragment was not built by newInstance.
        var labelResId = arguments?.getInt(ARG_LABEL_RES_ID)
        label.setText(labelResId!!)

        val descResId = arguments?.getInt(ARG_DESC_RES_ID)
        desc.setText(descResId!!)

        // Glide is bound to this fragment's lifecycle and loads the image from the resource id.
        Glide
            .with(this)
            .load(arguments?.getInt(ARG_IMAGE_RES_ID)!!)
            .into(image)

        return rootView
    }

    companion object {
        private const val ARG_POSITION = "position"
        private const val ARG_IMAGE_RES_ID = "imageResId"
        private const val ARG_LABEL_RES_ID = "labelResId"
        private const val ARG_DESC_RES_ID = "descResId"

        @JvmStatic
        fun newInstance(imageResId: Int, labelResId: Int, descResId: Int, position: Int) =
            OnBoardingFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_IMAGE_RES_ID, imageResId)
                    putInt(ARG_LABEL_RES_ID, labelResId)
                    putInt(ARG_DESC_RES_ID, descResId)
                    putInt(ARG_POSITION, position)
                }
            }
    }
}
